#!/usr/bin/env bash
# Stand-in LAN for the server search: a network namespace "elv-lan" joined to this machine by a
# veth pair (this side elv-host 10.77.88.1/24, the other elv-dev 10.77.88.2/24). In it run the LAN
# device stand-in (UDP 9300) and a UAServer stand-in (TCP 8000), both on 10.77.88.2. Needs root
# and iproute2. The app's Wi-Fi address must be set to 10.77.88.1 before it searches, so that its
# broadcast goes to 10.77.88.255 only.
# Usage: lan-netns.sh up CLASSPATH (test classes and H2) | lan-netns.sh down
set -eu
NS=elv-lan
RUN=/tmp/elv-lan
here=$(cd "$(dirname "$0")" && pwd)
case "${1:-}" in
up)
  "$0" down
  mkdir -p "$RUN"
  ip netns add "$NS"
  ip link add elv-host type veth peer name elv-dev
  ip link set elv-dev netns "$NS"
  ip addr add 10.77.88.1/24 dev elv-host
  ip link set elv-host up
  ip netns exec "$NS" ip addr add 10.77.88.2/24 dev elv-dev
  ip netns exec "$NS" ip link set elv-dev up
  ip netns exec "$NS" ip link set lo up
  ip netns exec "$NS" java -cp "$2" net.jaldanix.stubs.UAServer 8000 "$here/uaserver-seed.sql" 10.77.88.2 \
    > "$RUN/uaserver.log" 2>&1 &
  echo $! > "$RUN/uaserver.pid"
  ip netns exec "$NS" java -cp "$2" net.jaldanix.stubs.LanDevice 10.77.88.2 8000 "LAN office" \
    > "$RUN/device.log" 2>&1 &
  echo $! > "$RUN/device.pid"
  for _ in $(seq 150); do
    if grep -q listening "$RUN/uaserver.log" && grep -q answering "$RUN/device.log"; then exit 0; fi
    sleep 0.2
  done
  echo "lan-netns: the stand-ins did not start" >&2
  cat "$RUN"/*.log >&2
  exit 1;;
down)
  for pid in "$RUN"/*.pid; do
    if [ -f "$pid" ]; then kill "$(cat "$pid")" 2>/dev/null || true; rm -f "$pid"; fi
  done
  ip netns del "$NS" 2>/dev/null || true
  ip link del elv-host 2>/dev/null || true;;
*)
  echo "usage: $0 up CLASSPATH | down" >&2
  exit 2;;
esac
