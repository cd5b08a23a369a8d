#!/usr/bin/env bash
# Starts the stand-in for the Rush2 app's backend server (stubs/server) and the RabbitMQ broker
# it publishes game events to. Idempotent: a broker or server that already runs is left alone.
# Installs Debian's rabbitmq-server if missing. Stop both with stubs/stop.sh.
set -euo pipefail

HERE="$(cd "$(dirname "$0")" && pwd)"
SRV="$HERE/server"
TARGET="$SRV/target"
SUDO=""
[ "$(id -u)" -eq 0 ] || SUDO="sudo"

prop() { sed -n "s/^$1=//p" "$SRV/server.properties" | tail -n 1; }
PORT="$(prop port)"
MQ_PORT="$(prop amqp.port)"
MQ_USER="$(prop amqp.user)"
MQ_PASS="$(prop amqp.password)"
PIDFILE="$TARGET/server.pid"
LOG="$TARGET/server.log"
RMQ_PIDFILE="/var/lib/rabbitmq/mnesia/rabbit@$(hostname -s).pid"
ENV_CONF=/etc/rabbitmq/rabbitmq-env.conf

say() { echo "start.sh: $*"; }
fail() { echo "start.sh: ERROR: $*" >&2; exit 1; }
ctl() { $SUDO rabbitmqctl "$@"; }

# True when something accepts TCP connections on 127.0.0.1:$1.
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# True when the stand-in server answers GET /ads with HTTP 200.
server_up() {
    (exec 3<>"/dev/tcp/127.0.0.1/$PORT" || exit 1
     printf 'GET /ads HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n' >&3
     head -n 1 <&3 | grep -q ' 200') 2>/dev/null
}

# True while the server process recorded in the pid file runs.
server_running() {
    [ -s "$PIDFILE" ] && tr '\0' ' ' <"/proc/$(cat "$PIDFILE")/cmdline" 2>/dev/null | grep -q rush2server.Server
}

# 1. the broker package
if [ ! -x /usr/sbin/rabbitmq-server ]; then
    say "installing rabbitmq-server"
    $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y rabbitmq-server \
        || { $SUDO apt-get update && $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y rabbitmq-server; } \
        || fail "could not install rabbitmq-server"
fi

# 2. loopback only (appended once)
if ! grep -qs '^NODE_IP_ADDRESS=127.0.0.1' "$ENV_CONF"; then
    say "configuring the broker for loopback only"
    $SUDO mkdir -p "$(dirname "$ENV_CONF")"
    printf '%s\n' '# added by stubs/start.sh: loopback only' 'NODE_IP_ADDRESS=127.0.0.1' \
        'SERVER_ADDITIONAL_ERL_ARGS="-kernel inet_dist_use_interface {127,0,0,1}"' \
        'export ERL_EPMD_ADDRESS=127.0.0.1' | $SUDO tee -a "$ENV_CONF" >/dev/null
fi

# 3. the broker node (never a second one)
if ctl -q status >/dev/null 2>&1; then
    say "broker already running"
else
    if $SUDO test -s "$RMQ_PIDFILE" && $SUDO kill -0 "$($SUDO cat "$RMQ_PIDFILE")" 2>/dev/null; then
        say "broker is starting, waiting for it"
    else
        say "starting the broker"
        $SUDO rabbitmq-server -detached
        sleep 2
    fi
    ctl wait --timeout 120 "$RMQ_PIDFILE" >/dev/null || fail "broker did not start (see /var/log/rabbitmq/)"
fi

# 4. the user the app and the server connect with
set +e
ctl -q add_user "$MQ_USER" "$MQ_PASS" >/dev/null 2>&1
rc=$?
set -e
if [ "$rc" -eq 70 ]; then
    ctl -q change_password "$MQ_USER" "$MQ_PASS" >/dev/null
elif [ "$rc" -ne 0 ]; then
    fail "rabbitmqctl add_user failed ($rc)"
fi
ctl -q set_permissions -p / "$MQ_USER" '.*' '.*' '.*' >/dev/null

# 5. the stand-in server
mkdir -p "$TARGET"
if server_up; then
    say "server already answers on port $PORT"
elif server_running; then
    say "server is starting, waiting for it"
else
    say "building the server"
    mvn -q -B -f "$SRV/pom.xml" compile dependency:build-classpath \
        -Dmdep.outputFile="$TARGET/classpath.txt" >"$TARGET/build.log" 2>&1 \
        || { tail -n 30 "$TARGET/build.log" >&2; fail "server build failed"; }
    say "starting the server (log: $LOG)"
    cd "$SRV"
    setsid nohup java -cp "$TARGET/classes:$(cat "$TARGET/classpath.txt")" rush2server.Server "$SRV" \
        >>"$LOG" 2>&1 </dev/null &
    echo $! >"$PIDFILE"
fi

# 6. wait until both answer
for _ in $(seq 1 120); do
    if port_open "$MQ_PORT" && server_up; then
        say "ready: broker on 127.0.0.1:$MQ_PORT, server on http://127.0.0.1:$PORT/"
        exit 0
    fi
    if ! server_running && ! server_up; then
        tail -n 20 "$LOG" >&2 || true
        fail "the server process is not running"
    fi
    sleep 1
done
port_open "$MQ_PORT" || fail "broker does not answer on port $MQ_PORT"
fail "server does not answer on port $PORT (see $LOG)"
