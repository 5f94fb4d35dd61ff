-- Push server for the app: Debian's prosody on this machine (loopback only), as the README says.
-- Smack 3.2.1 needs plain authentication without TLS and in-band registration.
run_as_root = true
daemonize = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
pidfile = "/tmp/cxtx-prosody/prosody.pid"
data_path = "/tmp/cxtx-prosody/data"
log = { info = "/tmp/cxtx-prosody/prosody.log" }
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "ping"; "posix"; "offline" }
modules_disabled = { "s2s"; "tls" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
registration_whitelist = { "127.0.0.1", "::1" }
min_seconds_between_registrations = 0
VirtualHost "localhost"
