#!/usr/bin/env bash
# Starts the admin web console (its Tapestry web application) in Jetty 9.4, in the
# foreground, at http://127.0.0.1:PORT/console/
#
#   bin/console.sh [port]        port defaults to 9080
#
# run/console (ignored by git) holds what it runs from:
#   lib     classes/ and the jars the console needs, built as bin/server.sh builds them
#   jetty   Jetty (jetty-webapp and what it needs) and a javassist that reads Java 17's classes
#           (Tapestry's own 3.7 does not), fetched from Maven Central on the first start
#   webapp  a copy of src/main/webapp; the schedule service keeps its jobs in WEB-INF/jobs
# The console reads the enterprise server's database through the settings in
# stubs/src/main/resources/bes (database "bes", see README) and signs in to the server that
# bin/server.sh runs.
set -euo pipefail
cd "$(dirname "$0")/.."

PORT=${1:-9080}
ROOT="$PWD"
RUN="$ROOT/run/console"
JETTY=9.4.57.v20241219

mvn -B -q -Dmaven.test.skip=true package dependency:copy-dependencies \
    -DincludeScope=runtime -DoutputDirectory="$RUN/lib.new"
rm -rf "$RUN/lib"
mv "$RUN/lib.new" "$RUN/lib"
cp -r target/classes "$RUN/lib/classes"

if [ ! -f "$RUN/jetty/jetty-webapp-$JETTY.jar" ]; then
    for a in jetty-webapp jetty-xml jetty-servlet jetty-security jetty-server jetty-http jetty-io \
             jetty-util jetty-util-ajax; do
        mvn -B -q dependency:copy -Dartifact="org.eclipse.jetty:$a:$JETTY" -DoutputDirectory="$RUN/jetty"
    done
    mvn -B -q dependency:copy -Dartifact=javax.servlet:javax.servlet-api:3.1.0 -DoutputDirectory="$RUN/jetty"
    mvn -B -q dependency:copy -Dartifact=org.javassist:javassist:3.30.2-GA -DoutputDirectory="$RUN/jetty"
fi

mkdir -p "$RUN/webapp"
cp -r src/main/webapp/. "$RUN/webapp/"

cat > "$RUN/jetty.xml" <<EOF
<?xml version="1.0"?>
<!DOCTYPE Configure PUBLIC "-//Jetty//Configure//EN" "http://www.eclipse.org/jetty/configure_9_3.dtd">
<Configure id="Server" class="org.eclipse.jetty.server.Server">
  <Call name="addConnector">
    <Arg>
      <New class="org.eclipse.jetty.server.ServerConnector">
        <Arg><Ref refid="Server"/></Arg>
        <Set name="host">127.0.0.1</Set>
        <Set name="port">$PORT</Set>
      </New>
    </Arg>
  </Call>
  <Set name="handler">
    <New class="org.eclipse.jetty.webapp.WebAppContext">
      <Set name="contextPath">/console</Set>
      <Set name="resourceBase">$RUN/webapp</Set>
      <Set name="parentLoaderPriority">true</Set>
    </New>
  </Set>
</Configure>
EOF

# Jetty's servlet API (3.1) comes before the project's (2.5), and the newer javassist replaces
# Tapestry's; Tapestry's class enhancement needs the two module flags on Java 17.
CP="$(ls "$RUN"/jetty/*.jar | tr '\n' ':')$RUN/lib/classes:$(ls "$RUN"/lib/*.jar | grep -v -e servlet-api-2.5 -e javassist-3.7 | tr '\n' ':')"
cd "$RUN"
exec java --add-opens java.base/java.lang=ALL-UNNAMED --add-exports java.base/sun.security.action=ALL-UNNAMED \
    -cp "$CP" \
    -DSERVER_CONFIG_DIR="$ROOT/stubs/src/main/resources/bes" \
    -Dlog4j.configuration="file:$ROOT/src/main/config/log4j.properties" \
    org.eclipse.jetty.xml.XmlConfiguration "$RUN/jetty.xml"
