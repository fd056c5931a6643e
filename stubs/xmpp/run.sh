#!/bin/bash
# Starts/stops the stand-in XMPP server for the app: Debian's prosody (apt-get install prosody)
# with stubs/xmpp/prosody.cfg.lua, on 127.0.0.1:5222, domain chat.example, MUC muc.chat.example.
# Usage: run.sh start|stop, or run.sh register USER PASSWORD (account USER@chat.example, made
# through prosodyctl; in-band registration on 5222 works as well). Data (accounts, vCards, log, pid) in $XMPP_DATA_DIR, default
# <repo>/target/prosody, wiped on each start. A prosody started by the Debian package is stopped
# first, as it would hold port 5222.
set -u
here=$(cd "$(dirname "$0")" && pwd)
data=${XMPP_DATA_DIR:-$here/../../target/prosody}
pidfile=$data/prosody.pid

port_open() {
	(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null
}

stop_system_prosody() {
	local pid
	pid=$(cat /run/prosody/prosody.pid 2>/dev/null) || return 0
	kill -0 "$pid" 2>/dev/null || return 0
	echo "stopping the system prosody ($pid)"
	if command -v systemctl >/dev/null 2>&1 && systemctl is-active --quiet prosody 2>/dev/null; then
		systemctl stop prosody
	elif [ -x /etc/init.d/prosody ]; then
		/etc/init.d/prosody stop >/dev/null 2>&1
	fi
	if kill -0 "$pid" 2>/dev/null; then
		kill "$pid"
	fi
	for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || return 0; sleep 0.1; done
}

case "${1:-}" in
start)
	"$0" stop
	stop_system_prosody
	if port_open; then
		echo "port 127.0.0.1:5222 is already taken" >&2
		exit 1
	fi
	rm -rf "$data"
	mkdir -p "$data"
	data=$(cd "$data" && pwd)
	XMPP_DATA=$data nohup prosody -F --config "$here/prosody.cfg.lua" >"$data/stdout.log" 2>&1 &
	echo $! >"$data/run.pid"
	for _ in $(seq 100); do
		if port_open; then
			echo "prosody listening on 127.0.0.1:5222 (data $data)"
			exit 0
		fi
		kill -0 "$(cat "$data/run.pid")" 2>/dev/null || break
		sleep 0.1
	done
	echo "prosody did not start; see $data" >&2
	cat "$data"/stdout.log "$data"/prosody.err 2>/dev/null >&2
	exit 1
	;;
stop)
	pid=$(cat "$data/run.pid" 2>/dev/null || cat "$pidfile" 2>/dev/null) || exit 0
	if kill -0 "$pid" 2>/dev/null; then
		kill "$pid"
		for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
		kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
	fi
	rm -f "$data/run.pid"
	exit 0
	;;
register)
	XMPP_DATA=$data prosodyctl --config "$here/prosody.cfg.lua" register "$2" chat.example "$3"
	;;
*)
	echo "usage: $0 start|stop|register USER PASSWORD" >&2
	exit 2
	;;
esac
