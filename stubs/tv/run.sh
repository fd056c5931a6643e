#!/bin/bash
# Starts or stops the stand-in for the TV set-top box (a device, not rebuilt): TvBox.java, JDK only.
# Usage: stubs/tv/run.sh start|stop. What the boxes receive and do goes to target/stubs-tv/box.log.
cd "$(dirname "$0")"
here=$(pwd)
out=$(cd ../.. && pwd)/target/stubs-tv
case "$1" in
start)
  ./run.sh stop
  mkdir -p "$out"
  javac -encoding UTF-8 -d "$out" TvBox.java || exit 1
  : > "$out/box.log"
  java -Djdk.net.hosts.file="$here/../hosts" -cp "$out" TvBox --boxes "$here/boxes.txt" --apps "$here/apps.txt" --log "$out/box.log" \
    > "$out/stdout.log" 2>&1 &
  echo $! > "$out/pid"
  for i in $(seq 1 100); do
    grep -q '^ready' "$out/stdout.log" 2>/dev/null && exit 0
    kill -0 "$(cat "$out/pid")" 2>/dev/null || break
    sleep 0.1
  done
  echo "tv box stand-in did not start:" >&2
  cat "$out/stdout.log" >&2
  exit 1
  ;;
stop)
  if [ -f "$out/pid" ]; then
    pid=$(cat "$out/pid")
    kill "$pid" 2>/dev/null
    for i in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    rm -f "$out/pid"
  fi
  ;;
*)
  echo "usage: $0 start|stop" >&2
  exit 2
  ;;
esac
