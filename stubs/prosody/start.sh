#!/bin/bash
# Starts Debian's prosody (the push server) on 127.0.0.1:5222 with this folder's config.
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p /tmp/cxtx-prosody/data
[ -f /tmp/cxtx-prosody/prosody.pid ] && kill "$(cat /tmp/cxtx-prosody/prosody.pid)" 2>/dev/null && sleep 1
prosody --config "$here/prosody.cfg.lua"
for i in $(seq 1 50); do
  (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
  sleep 0.2
done
echo "prosody did not start" >&2; cat /tmp/cxtx-prosody/prosody.log >&2; exit 1
