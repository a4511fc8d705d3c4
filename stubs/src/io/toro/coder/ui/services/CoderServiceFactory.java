/*
 * Stand-in for the IDE's registration of its workbench services (plugin.xml, org.eclipse.ui.services):
 * one instance of each for the whole workbench. At start-up it makes the instance's project.
 */
package io.toro.coder.ui.services;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.toro.coder.database.api.IntegrateDatabaseManager;
import io.toro.coder.database.ui.query.DatabaseQuerySerializer;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.http.CoderHttpService;

public class CoderServiceFactory extends AbstractServiceFactory implements IStartup {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    @Override
    public Object create(@SuppressWarnings("rawtypes") Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
        return get(serviceInterface);
    }

    private static synchronized Object get(Class<?> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            if (type == IntegrateInstanceManager.class) {
                service = new IntegrateInstanceManager();
            } else if (type == CoderHttpService.class) {
                service = new CoderHttpService((IntegrateInstanceManager) get(IntegrateInstanceManager.class));
            } else if (type == IntegrateDatabaseManager.class) {
                service = new IntegrateDatabaseManager((IntegrateInstanceManager) get(IntegrateInstanceManager.class), (CoderHttpService) get(CoderHttpService.class));
            } else if (type == ObjectMapper.class) {
                service = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            } else if (type == DatabaseQuerySerializer.class) {
                service = new DatabaseQuerySerializer();
            } else {
                return null;
            }
            SERVICES.put(type, service);
        }
        return service;
    }

    @Override
    public void earlyStartup() {
        PlatformUI.getWorkbench().getService(IntegrateInstanceManager.class);
    }
}
