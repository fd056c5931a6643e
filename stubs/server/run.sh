#!/bin/bash
# Starts/stops the backend stand-in (stubs/server/src, JDK HttpServer + gson) on 127.0.0.1:80, 8080 and 7070.
# Usage: run.sh start|stop. Runs as root (port 80). Classes, log and pid in $SERVER_DIR, default <repo>/target/stubs-server.
# gson: $GSON_JAR, default the Maven local repository copy (fetched with mvn dependency:get when missing).
set -u
here=$(cd "$(dirname "$0")" && pwd)
out=${SERVER_DIR:-$here/../../target/stubs-server}
gson=${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar}

answers() {
	local status
	exec 3<>/dev/tcp/127.0.0.1/80 || return 1
	printf 'GET /test/requests?path=/none HTTP/1.0\r\nHost: accounts.example\r\n\r\n' >&3
	read -r -t 2 status <&3
	exec 3<&-
	[[ "$status" == *" 200"* ]]
}

case "${1:-}" in
start)
	"$0" stop
	mkdir -p "$out/classes"
	out=$(cd "$out" && pwd)
	if [ ! -f "$gson" ]; then
		mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1 || exit 1
	fi
	javac -nowarn -encoding UTF-8 -cp "$gson" -d "$out/classes" "$here"/src/*.java || exit 1
	nohup java -Dfile.encoding=UTF-8 -Djdk.net.hosts.file="$here/../hosts" -cp "$out/classes:$gson" BackendServer "$here/data" \
		>"$out/server.log" 2>&1 &
	echo $! >"$out/server.pid"
	for _ in $(seq 100); do
		if grep -q "stand-in ready" "$out/server.log" && answers 2>/dev/null; then
			echo "backend stand-in listening on 127.0.0.1:80,8080,7070 (log $out/server.log)"
			exit 0
		fi
		kill -0 "$(cat "$out/server.pid")" 2>/dev/null || break
		sleep 0.1
	done
	echo "backend stand-in did not start; see $out/server.log" >&2
	cat "$out/server.log" >&2
	exit 1
	;;
stop)
	pid=$(cat "$out/server.pid" 2>/dev/null) || exit 0
	if kill -0 "$pid" 2>/dev/null; then
		kill "$pid"
		for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
		kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
	fi
	rm -f "$out/server.pid"
	exit 0
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
