-- Stand-in for the app's XMPP server (the host of pref "xmppAddress", default chat.example, port 5222):
-- Debian's prosody with this config, started by stubs/xmpp/run.sh. Loopback only, no TLS,
-- plain vcard-temp storage (the app keeps its avatar URL in PHOTO/BINVAL), MUC rooms on
-- muc.chat.example with real JIDs and no room lock, and in-band registration for the backend
-- stand-in. XMPP_DATA (set by run.sh) is the data directory.

daemonize = false
run_as_root = true
data_path = ENV_XMPP_DATA
pidfile = ENV_XMPP_DATA .. "/prosody.pid"
-- no TLS: the certificate directory is the (empty) data directory
certificates = ENV_XMPP_DATA
log = {
	info = ENV_XMPP_DATA .. "/prosody.log";
	error = ENV_XMPP_DATA .. "/prosody.err";
}

interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

admins = { }
modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"ping";
	"posix";
	"vcard";
	"register";
}
modules_disabled = {
	"s2s";
}

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_hashed"
storage = "internal"

VirtualHost "chat.example"

Component "muc.chat.example" "muc"
	restrict_room_creation = false
	muc_room_locking = false
	muc_room_default_public = true
	muc_room_default_public_jids = true
