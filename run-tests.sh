#!/bin/bash
# Builds the app (aapt makes R), starts the stand-ins in stubs/, runs every test under Robolectric, stops them.
cd "$(dirname "$0")"
stubs/standins.sh start || { stubs/standins.sh stop; exit 1; }
mvn -B test
rc=$?
stubs/standins.sh stop
exit $rc
