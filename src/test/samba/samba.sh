#!/bin/bash
# Starts or stops Debian's samba (smbd, nmbd) on 127.0.0.1 for the SMB tests; needs root and the packages
# samba and smbclient. State lives in $SAMBA_DIR (default /tmp/filemanager-samba); the share "share" is
# $SAMBA_DIR/share, user smbtest, password smb@test:1 (characters that a URL's user info must escape). "start" returns once nmbd is the workgroup's master
# browser (about 20 s), so that a LAN scan finds the server.
# usage: samba.sh start|stop
set -euo pipefail
DIR=${SAMBA_DIR:-/tmp/filemanager-samba}
CONF=$DIR/smb.conf

stop() {
    for daemon in smbd nmbd; do
        pidfile=$DIR/pid/$daemon.pid
        [ -f "$pidfile" ] || continue
        pid=$(cat "$pidfile")
        if [ "$(cat /proc/$pid/comm 2>/dev/null)" = "$daemon" ]; then
            kill "$pid"
            for i in $(seq 1 50); do [ -d /proc/$pid ] || break; sleep 0.1; done
        fi
        rm -f "$pidfile"
    done
}

case "${1:-}" in
start)
    stop
    mkdir -p "$DIR"/{private,lock,state,cache,pid,ncalrpc,log,share}
    chmod 755 "$DIR"
    chmod 777 "$DIR/share"
    rm -f "$DIR"/state/{wins,browse}.dat "$DIR"/lock/{wins,browse}.dat
    sed "s|@DIR@|$DIR|g" "$(dirname "$0")/smb.conf" > "$CONF"
    id smbtest >/dev/null 2>&1 || useradd --no-create-home --shell /usr/sbin/nologin smbtest
    printf 'smb@test:1\nsmb@test:1\n' | smbpasswd -c "$CONF" -s -a smbtest >/dev/null 2>&1
    smbd -D -s "$CONF"
    nmbd -D -s "$CONF"
    for i in $(seq 1 60); do
        names=$(nmblookup -s "$CONF" -A 127.0.0.1 2>/dev/null || true)
        if grep -q __MSBROWSE__ <<<"$names" && grep -q '<1d>' <<<"$names"; then
            exit 0
        fi
        sleep 1
    done
    echo "samba.sh: nmbd did not become the master browser" >&2
    exit 1
    ;;
stop)
    stop
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
