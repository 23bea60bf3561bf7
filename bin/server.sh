#!/usr/bin/env bash
# Starts or stops the server through net.rim.wica.ag.Bootstrap.
#
#   bin/server.sh [run] [port]   builds, lays out run/ and runs the server in the foreground;
#                                port is the local command listener that "stop" talks to
#   bin/server.sh stop [port]    asks the server running with that command port to stop
#
# run/ (ignored by git) holds what Bootstrap and the server read:
#   run/lib     SERVER_LIB_DIR: classes/ and the jars the server needs
#   run/config  SERVER_CONFIG_DIR: a copy of src/main/config (the server writes
#               run.properties and counter.properties here, so they are kept between runs)
#   run/data    SERVER_DATA_DIR: a copy of src/main/data
#   run/boot    Bootstrap alone, so that the server classes come from its own class loader
# The database must exist first (see README): src/main/resources/db/schema.sql.
set -euo pipefail
cd "$(dirname "$0")/.."

COMMAND=${1:-run}
PORT=${2:-7090}
RUN="$PWD/run"

if [ "$COMMAND" != "stop" ]; then
    mvn -q -Dmaven.test.skip=true package dependency:copy-dependencies \
        -DincludeScope=runtime -DoutputDirectory="$RUN/lib.new"
    rm -rf "$RUN/lib" "$RUN/boot"
    mv "$RUN/lib.new" "$RUN/lib"
    cp -r target/classes "$RUN/lib/classes"
    mkdir -p "$RUN/boot/net/rim/wica/ag" "$RUN/config" "$RUN/data"
    cp target/classes/net/rim/wica/ag/Bootstrap*.class "$RUN/boot/net/rim/wica/ag/"
    cp -r src/main/config/. "$RUN/config/"
    if [ -d src/main/data ]; then
        cp -r src/main/data/. "$RUN/data/"
    fi
fi

# The config folder is on the class path for log4j.properties.
exec java -cp "$RUN/config:$RUN/boot" \
    -DSERVER_LIB_DIR="$RUN/lib" \
    -DSERVER_CONFIG_DIR="$RUN/config" \
    -DSERVER_DATA_DIR="$RUN/data" \
    net.rim.wica.ag.Bootstrap "$COMMAND" "$PORT"
