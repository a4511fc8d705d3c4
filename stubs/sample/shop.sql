CREATE TABLE customer (id INT PRIMARY KEY, name VARCHAR(100) NOT NULL, email VARCHAR(200));
CREATE TABLE orders (id INT PRIMARY KEY, customer_id INT NOT NULL REFERENCES customer(id), total DECIMAL(10, 2), created DATE);
INSERT INTO customer VALUES (1, 'Ada', 'ada@example.com'), (2, 'Linus', 'linus@example.com');
INSERT INTO orders VALUES (1, 1, 12.50, DATE '2026-01-05'), (2, 2, 99.00, DATE '2026-02-11');
