#!/bin/bash
# Starts or stops every stand-in the app talks to: prosody (stubs/xmpp), the backend server (stubs/server)
# and the set-top box (stubs/tv). Usage: stubs/standins.sh start|stop
cd "$(dirname "$0")"
rc=0
for part in xmpp server tv; do
  if [ -x "$part/run.sh" ]; then
    "./$part/run.sh" "$1" || rc=1
  fi
done
exit $rc
