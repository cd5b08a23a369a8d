#!/usr/bin/env bash
# Stops the stand-in for the Rush2 app's backend server and the RabbitMQ broker that
# stubs/start.sh started.
set -u

HERE="$(cd "$(dirname "$0")" && pwd)"
PIDFILE="$HERE/server/target/server.pid"
SUDO=""
[ "$(id -u)" -eq 0 ] || SUDO="sudo"

# the server: only the pid recorded by start.sh, and only if it is the stand-in server
if [ -s "$PIDFILE" ]; then
    pid="$(cat "$PIDFILE")"
    if kill -0 "$pid" 2>/dev/null && tr '\0' ' ' <"/proc/$pid/cmdline" | grep -q rush2server.Server; then
        kill "$pid"
        for _ in $(seq 1 20); do
            kill -0 "$pid" 2>/dev/null || break
            sleep 0.5
        done
        kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
        echo "stop.sh: server stopped"
    fi
    rm -f "$PIDFILE"
fi

# the broker
if command -v rabbitmqctl >/dev/null 2>&1 || [ -x /usr/sbin/rabbitmqctl ]; then
    if $SUDO rabbitmqctl -q status >/dev/null 2>&1; then
        $SUDO rabbitmqctl -q shutdown >/dev/null && echo "stop.sh: broker stopped"
    fi
    $SUDO epmd -kill >/dev/null 2>&1 || true
fi
exit 0
