#!/bin/bash
# Starts the app: the stand-ins in stubs/, then the launcher in Robolectric with the real MainApplication
# (src/test/java/.../StartApp.java), which walks the start (guide, box search, each main tab) and saves a PNG
# of each screen it shows under target/screens/; then stops the stand-ins.
cd "$(dirname "$0")"
stubs/standins.sh start || { stubs/standins.sh stop; exit 1; }
mvn -B -q test -Dtest=StartApp
rc=$?
stubs/standins.sh stop
exit $rc
