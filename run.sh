#!/usr/bin/env bash
# Builds the bundles with Maven, assembles an Eclipse 4.34 IDE from them, starts the instance stand-in
# server (sample pool "shop") and starts the IDE with the plug-in and the stand-ins.
#   ./run.sh ide    the IDE on workspace $WS (default target/ws), instance project "instance"
#   ./run.sh test   the same with the test harness: runs the tests in the workbench, prints
#                   "N passed, N failed", exits non-zero on a failure; fresh workspace each time
# env: PORT (instance server, default 8787), DISPLAY unset -> runs under xvfb-run, SKIP_BUILD=1
set -euo pipefail
cd "$(dirname "$0")"; ROOT=$PWD
MODE=${1:-ide}; PORT=${PORT:-8787}
T=$ROOT/target; APP=$T/app; PLUGINS=$ROOT/tests/target/plugins
[ -n "${SKIP_BUILD:-}" ] || mvn -B -q package
mkdir -p "$T"

# 1. plugins/: copy bundles, wrap plain jars into bundles
rm -rf "$APP"; mkdir -p "$APP/plugins" "$APP/configuration" "$T/tools"
[ "$T/tools/Wrap.class" -nt tools/Wrap.java ] || javac -d "$T/tools" tools/Wrap.java
manifest() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed ':a;N;$!ba;s/\n //g'; }
for j in "$PLUGINS"/*.jar; do
  base=$(basename "$j"); name=${base%.jar}; art=${name%-*}; ver=${name##*-}
  case "$art" in
    h2) continue ;;                                   # the instance server's, not the IDE's
    commons-jxpath) java -cp "$T/tools" Wrap "$j" "$APP/plugins/$base" --optional-imports >/dev/null; continue ;;
  esac
  if grep -q '^Bundle-SymbolicName:' <<< "$(manifest "$j")"; then cp "$j" "$APP/plugins/"; continue; fi
  case "$art" in
    batik-css) bsn=org.apache.batik.css ;;
    xml-apis-ext) bsn=org.w3c.css.sac ;;
    animal-sniffer-annotations|listenablefuture-9999.0-empty-to-avoid-conflict-with) continue ;;
    *) bsn=wrapped.$art ;;
  esac
  IFS=. read -r a b c _ <<< "$ver"; ver="$((10#${a:-0})).$((10#${b:-0})).$((10#${c:-0}))"
  java -cp "$T/tools" Wrap "$j" "$APP/plugins/$base" "$bsn" "$ver" >/dev/null
done
if [ "$MODE" = test ]; then cp tests/target/io.toro.coder.gloop.sql.ui.tests-*.jar "$APP/plugins/"; fi

# 2. configuration/config.ini
OSGI_JAR=$(ls "$APP"/plugins/org.eclipse.osgi-[0-9]*.jar); LAUNCHER=$(ls "$APP"/plugins/org.eclipse.equinox.launcher-*.jar)
entries=()
for j in "$APP"/plugins/*.jar; do
  [ "$j" = "$OSGI_JAR" ] || [ "$j" = "$LAUNCHER" ] && continue
  mf=$(manifest "$j"); bsn=$(sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p' <<< "$mf")
  case "$bsn" in
    org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) s='@2:start' ;;
    org.eclipse.core.runtime) s='@start' ;;
    *) s='' ;;
  esac
  grep -q '^Fragment-Host:' <<< "$mf" && s=''
  entries+=("reference:file:$j$s")
done
{
  echo "osgi.bundles=$(printf '%s\n' "${entries[@]}" | sed -e '$!s/$/,\\/' -e '1!s/^/  /')"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "osgi.compatibility.bootdelegation=true"
  echo "osgi.configuration.cascaded=false"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
} > "$APP/configuration/config.ini"

# 3. the instance stand-in server, with its packages folder (the instance project's location)
if [ "$MODE" = test ]; then WS=$T/ws-test; PACKAGES=$T/packages-test; rm -rf "$WS" "$PACKAGES"; else WS=${WS:-$T/ws}; PACKAGES=${PACKAGES:-$T/packages}; fi
mkdir -p "$PACKAGES"
CP="$ROOT/stubs/target/classes:$(ls "$PLUGINS"/h2-*.jar "$PLUGINS"/jackson-*.jar | paste -sd:)"
java -cp "$CP" io.toro.coder.stubs.server.InstanceServer stubs/sample/instance.properties "$PORT" "$PACKAGES" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
for _ in $(seq 50); do curl -sf "http://localhost:$PORT/api/coder/databases" >/dev/null && break; sleep 0.2; done

# 4. the IDE, through the Equinox launcher: the framework's own main keeps it running after the workbench closes
cmd=(java ${JAVA_OPTS:-} -Dosgi.framework="file:$OSGI_JAR" -Dio.toro.coder.instance.name=instance -Dio.toro.coder.instance.url="http://localhost:$PORT/"
     -Dio.toro.coder.instance.packages="$PACKAGES" -jar "$LAUNCHER" -configuration "file:$APP/configuration/"
     -data "$WS" -consoleLog -clean -application org.eclipse.ui.ide.workbench)
if [ -z "${DISPLAY:-}" ]; then cmd=(xvfb-run -a -s "-screen 0 1280x900x24" "${cmd[@]}"); fi
if [ "$MODE" != test ]; then "${cmd[@]}"; exit; fi
"${cmd[@]}" 2>&1 | tee "$T/test.log"
grep -Eq '^[0-9]+ passed, 0 failed$' "$T/test.log"
