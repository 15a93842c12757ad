#!/usr/bin/env python3
"""Stands in for the app's backend (the server behind R.string.baseurl), for the IoT sensor
behind http://iot.example:5005 and for the URC devices. Python 3 standard library only.

Start: python3 stubs/server/server.py   (foreground; prints a line with "ready" once listening)
  API     http://127.0.0.1:8089/api/...  (R.string.baseurl = http://127.0.0.1:8089/api/)
  static  http://127.0.0.1:8089/static/..., uploads at /media/..., state at GET /debug/state
  IoT     http://127.0.0.1:5005/tasker/iotcore/api/pop (the JVM maps iot.example to 127.0.0.1
          through -Djdk.net.hosts.file=stubs/server/hosts)
  URC     UDP and HTTP commands on 127.0.0.1:9099, each logged
  POST /debug/iot {"temperature": null} sets the sensor's base readings (keys left out: data.json's);
          a reading it lacks (null) is answered as -9999, the sensor's "no data".
  POST /debug/reply {"tasks": {"message": "..."}} makes the next answer of each API named the given JSON.
Env: STUB_PORT, STUB_URC_PORT, STUB_LOG (also append the request log to this file),
     STUB_UPLOADS (upload folder, default target/stub-uploads).
Accounts (data.json): admin@example.com/admin123 (admin + demo), user@example.com/user123
(plain, has the tasks), disabled@example.com/disabled123 (login works, data requests get 402).
"""
import datetime, email.parser, email.policy, json, math, os, re, secrets, socketserver, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

PORT = int(os.environ.get("STUB_PORT", "8089"))
IOT_PORT = 5005
URC_PORT = int(os.environ.get("STUB_URC_PORT", "9099"))
HOST = "127.0.0.1"
BASE = "http://%s:%d/" % (HOST, PORT)
HERE = os.path.dirname(os.path.abspath(__file__))
UPLOADS = os.environ.get("STUB_UPLOADS") or os.path.join(HERE, "..", "..", "target", "stub-uploads")
LOG_FILE = os.environ.get("STUB_LOG")
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
USERS = {u["id"]: u for u in DATA["users"]}
TYPE_IDS = {t: int(i) for i, t in DATA["components"].items()}

lock = threading.RLock()
state = {"tokens": {}, "posts": {}, "uploads": [], "done_tasks": [], "urc": [], "log": [], "iot": dict(DATA["iot"]), "replies": {}}
counters = {"header": 0, "detail": 0}


def log(line):
    line = time.strftime("%H:%M:%S ") + line
    with lock:
        state["log"].append(line)
        print(line, flush=True)
        if LOG_FILE:
            with open(LOG_FILE, "a", encoding="utf-8") as f:
                f.write(line + "\n")


class Fail(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def url(path):
    return path if not path or path.startswith("http") else BASE + path


# ---------- data, shaped the way the app reads it ----------
def flatten(field, module_id, parent, rank, out):
    dsid = field.get("ds")
    out["fields"].append({"field_id": field["id"], "component_id": TYPE_IDS[field.get("type", "Form")],
                          "module_id": module_id, "parent_field_id": parent, "label": field.get("label"),
                          "ranking": rank, "is_title": field.get("title", 0), "datasource_id": dsid,
                          "datarequest_id": field.get("request")})
    for oid, content, *extras in field.get("options", []):
        out["options"].append({"field_id": field["id"], "module_id": module_id, "datasource_id": dsid,
                               "field_datasource_id": dsid, "datasource_option_id": oid,
                               "content": content, "external_id": 0})
        for k, (key, val) in enumerate(extras[0].items() if extras else []):
            out["extras"].append({"field_id": field["id"], "datasource_option_id": oid, "module_id": module_id,
                                  "k": key, "v": val, "datasource_option_extra_id": oid * 10 + k})
    for i, child in enumerate(field.get("children", [])):
        flatten(child, module_id, field["id"], i + 1, out)


def module_head(m, app_id):
    return {"module_id": m["module_id"], "application_id": app_id, "title": m["title"],
            "description": m["description"], "icon_url": url(m["icon"]), "is_published": 1,
            "is_task_mode": m["is_task_mode"]}


def module_full(m, app_id):
    out = {"fields": [], "options": [], "extras": []}
    flatten(m["form"], m["module_id"], None, 0, out)
    res = module_head(m, app_id)
    res.update({
        "cms_validations_codes": [{"validation_code_id": m["module_id"], "code": m["validation"]}]
        if m.get("validation") else [],
        "cms_attachments": [{"attachment_id": a["id"], "url": url(a["file"]), "title": a["title"],
                             "description": a["description"], "file_type_id": a["type"],
                             "created_at": a["created_at"]} for a in m["attachments"]],
        "cms_fields": out["fields"], "cms_datasources_options": out["options"],
        "cms_datasources_extras": out["extras"],
        "cms_actions": [{"action_id": a["id"], "action_type_id": a["type_id"], "label": a["label"],
                         "action_type": a["action_type"], "title": a["title"], "description": a["description"],
                         "icon_url": url(a["icon"])} for a in m["actions"]]})
    return res


def modules():
    for app in DATA["applications"]:
        for m in app["modules"]:
            yield app["application_id"], m


def find_module(module_id):
    for app_id, m in modules():
        if m["module_id"] == module_id:
            return app_id, m
    raise Fail(404, "Unknown module %s" % module_id)


def as_int(v, what):
    try:
        return int(v)
    except (TypeError, ValueError):
        raise Fail(400, "%s must be a number" % what)


# ---------- API handlers: each takes (user, body) and returns a dict ----------
def api_auth(_, body):
    em, pw = (body.get("email") or "").strip().lower(), body.get("password") or ""
    user = next((u for u in DATA["users"] if u["email"] == em and u["password"] == pw), None)
    if not user:
        return {"code": 401, "message": "Invalid e-mail or password"}
    token = "tok%d_%s" % (user["id"], secrets.token_hex(8))
    with lock:
        state["tokens"][token] = user["id"]
    layout = {k: url(v) if k == "icon_url" else v for k, v in DATA["app_layout"].items()}
    return {"code": 200, "message": "success", "token": token, "is_admin": user["is_admin"],
            "is_demo": user["is_demo"], "app_layouts": [layout],
            "user": {"id": user["id"], "name": user["name"], "email": user["email"], "image": url(user["image"])}}


def api_components(user, body):
    return {"message": "success", "components": [{"component_id": int(i), "type": t} for i, t in DATA["components"].items()]}


def api_applications(user, body):
    return {"message": "success", "cms_applications": [
        {"application_id": a["application_id"], "title": a["title"], "description": a["description"],
         "cms_modules": [module_full(m, a["application_id"]) for m in a["modules"]]} for a in DATA["applications"]]}


def api_tasks(user, body):
    today = datetime.date.today()
    res = []
    for t in DATA["tasks"]:
        if t["user_id"] == user["id"]:
            app_id, m = find_module(t["module_id"])
            due = today + datetime.timedelta(days=t["due_in_days"])
            res.append({"task_id": t["task_id"], "module_id": t["module_id"], "user_id": t["user_id"],
                        "title": t["title"], "description": t["description"], "due_date": due.isoformat(),
                        "is_done": int(t["task_id"] in state["done_tasks"]), "cms_module": module_head(m, app_id)})
    return {"message": "success", "tasks": res}


def user_task(user, task_id):
    return next((t for t in DATA["tasks"] if t["task_id"] == task_id and t["user_id"] == user["id"]), None)


def api_synchronization(user, body):
    module_id = as_int(body.get("module_id"), "module_id")
    _, module = find_module(module_id)
    details = body.get("posts_details") or []
    status = as_int(body.get("submission_status", 1), "submission_status")
    task_id = as_int(body.get("task_id") or 0, "task_id")
    if task_id and not user_task(user, task_id):
        raise Fail(400, "Unknown task %d" % task_id)
    with lock:
        mine = {h: p for h, p in state["posts"].items() if p["user_id"] == user["id"]}
        hid = body.get("post_header_id")
        header = mine.get(as_int(hid, "post_header_id")) if hid not in (None, "") else None
        if header is None:  # a re-sync without the header id still carries the server detail ids
            header = next((p for p in mine.values() for d in details if str(d.get("post_detail_id")) in p["details"]), None)
        if header is None and task_id:
            header = next((p for p in mine.values() if p["task_id"] == task_id), None)
        if header is None:
            counters["header"] += 1
            header = {"post_header_id": counters["header"], "user_id": user["id"], "module_id": module_id,
                      "task_id": task_id, "submission_status": status, "title": "", "details": {}}
            state["posts"][header["post_header_id"]] = header
        header["task_id"] = task_id or header["task_id"]
        header["submission_status"] = status
        ids = {}
        temps = [str(d.get("post_detail_temp_id", d.get("post_detail_id"))) for d in details]
        for d, temp in zip(details, temps):
            known = str(d.get("post_detail_id"))
            if known in header["details"]:
                ids[temp] = int(known)
            else:
                counters["detail"] += 1
                ids[temp] = counters["detail"]
        now = datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")
        out = []
        for d, temp in zip(details, temps):
            parent = d.get("parent_field_id")
            parent = str(ids[str(parent)]) if str(parent) in ids else parent  # list-item rows point at their header row
            value = d.get("value")
            row = {"post_detail_id": ids[temp], "post_detail_temp_id": temp,
                   "field_id": as_int(d.get("field_id"), "field_id"),
                   "field_option_id": as_int(d.get("field_option_id") or 0, "field_option_id"),
                   "parent_field_id": parent, "value": value, "is_grouped": as_int(d.get("is_grouped") or 0, "is_grouped"),
                   "datasource_id": d.get("datasource_id") if d.get("datasource_id") is not None else "",
                   "created_at": now}
            header["details"][str(ids[temp])] = dict(row)
            out.append(row)
        titles = [f["id"] for f in walk(module["form"]) if f.get("title")]
        header["title"] = next((r["value"] for r in header["details"].values() if r["field_id"] in titles), header["title"])
        if status == 2 and header["task_id"] and header["task_id"] not in state["done_tasks"]:
            state["done_tasks"].append(header["task_id"])
    return {"message": "success", "post_header_id": header["post_header_id"], "post_detail": out}


def api_upload_media(user, body):
    f = body.get("media_file")
    if not isinstance(f, tuple):
        raise Fail(400, "media_file is missing")
    detail_id = str(body.get("post_detail_id", ""))
    with lock:
        post = next((p for p in state["posts"].values() if detail_id in p["details"]
                     and (user is None or p["user_id"] == user["id"])), None)
        if post is None:
            raise Fail(404, "Unknown post_detail_id %s" % detail_id)
        name = "%s_%s" % (detail_id, re.sub(r"[^\w.-]", "_", os.path.basename(f[0] or "file")))
        os.makedirs(UPLOADS, exist_ok=True)
        with open(os.path.join(UPLOADS, name), "wb") as out:
            out.write(f[1])
        media = BASE + "media/" + name
        post["details"][detail_id]["value"] = media
        state["uploads"].append({"post_detail_id": int(detail_id), "media_type": body.get("media_type"),
                                 "file": name, "size": len(f[1]), "media_file": media})
    return {"message": "success", "media_file": media}


def api_logout(user, body):
    with lock:
        for t in [t for t, u in state["tokens"].items() if user and u == user["id"]]:
            del state["tokens"][t]
    return {"message": "success"}


def lookup(body):
    field_id = as_int(body.get("field_id"), "field_id")
    req = next((f.get("request") for _, m in modules() for f in walk(m["form"]) if f["id"] == field_id), None)
    if not req:
        raise Fail(400, "Field %d has no data request" % field_id)
    value = (body.get("value") or "").strip()
    rec = next((r for k, r in DATA["datarequests"][str(req)].items() if k.lower() == value.lower()), None)
    if rec is None:
        raise Fail(404, "No record for '%s'" % value)
    return rec


def walk(field):
    yield field
    for c in field.get("children", []):
        yield from walk(c)


def api_remote_request(user, body):
    rec = lookup(body)
    return {"message": "success", "payload": rec}


def api_remote_request_extended(user, body):
    kind = lambda v: "Color" if re.fullmatch(r"#[0-9A-Fa-f]{6}", v) else "Image" if v.startswith("static/") else "Text"
    return {"message": "success", "payload": [
        {"dse_identifier": k, "identifier_type": kind(v), "content": url(v) if kind(v) == "Image" else v}
        for k, v in lookup(body).items()]}


def api_urc_devices(user, body):
    return {"message": "success", "urc_devices": [
        {"urc_device_id": d["urc_device_id"], "title": d["title"], "description": d["description"],
         "server_address": HOST, "server_port": str(URC_PORT), "server_protocol": d["server_protocol"]}
        for d in DATA["urc_devices"]]}


def api_urc_device(user, body):
    did = as_int(body.get("urc_device_id"), "urc_device_id")
    dev = next((d for d in DATA["urc_devices"] if d["urc_device_id"] == did), None)
    if dev is None:
        raise Fail(404, "Unknown device %d" % did)
    return {"message": "success", "urc_devices": {"components": [
        {"urc_device_component_id": b["id"], "type": {"type": "button"}, "label": b["label"],
         "label_off": b["label_off"], "command_a_value": b["command"], "command_b_value": "",
         "command_step": "1", "is_long_press": 0, "ranking": b["ranking"]} for b in dev["buttons"]]}}


def qr_module(user, body, module_id):
    if not user["is_admin"]:
        raise Fail(403, "The form test is for admins only")
    app_id, m = find_module(as_int(module_id, "module"))
    mod = module_full(m, app_id)
    mod.update({"cms_fields_options": [], "cms_fields_options_extras": []})
    return {"message": "success", "cms_application": [{"application_id": app_id, "cms_module": [mod]}]}


API = {name[4:]: fn for name, fn in globals().items() if name.startswith("api_")}


# ---------- static files, made from data ----------
def png(colour):
    rgb = bytes.fromhex(colour[1:])
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\0" + rgb * 16) * 16)) + chunk(b"IEND", b""))


def glb():
    """A binary glTF 2.0 holding one triangle."""
    pos = struct.pack("<9f", 0, 0, 0, 1, 0, 0, 0, 1, 0)
    doc = {"asset": {"version": "2.0"}, "scene": 0, "scenes": [{"nodes": [0]}], "nodes": [{"mesh": 0}],
           "meshes": [{"primitives": [{"attributes": {"POSITION": 0}}]}],
           "buffers": [{"byteLength": len(pos)}], "bufferViews": [{"buffer": 0, "byteLength": len(pos)}],
           "accessors": [{"bufferView": 0, "componentType": 5126, "count": 3, "type": "VEC3",
                          "min": [0, 0, 0], "max": [1, 1, 0]}]}
    js = json.dumps(doc).encode()
    js += b" " * (-len(js) % 4)
    body = struct.pack("<I4s", len(js), b"JSON") + js + struct.pack("<I4s", len(pos), b"BIN\0") + pos
    return struct.pack("<4sII", b"glTF", 2, 12 + len(body)) + body


def read(folder, name):
    path = os.path.join(folder, name)
    return open(path, "rb").read() if "/" not in name and os.path.isfile(path) else None


def static_file(name):
    data = read(os.path.join(HERE, "static"), name)
    if data is not None:
        return data
    if name in DATA["icons"]:
        return png(DATA["icons"][name])
    if name.endswith(".glb") and any(a["file"] == "static/" + name for _, m in modules() for a in m["attachments"]):
        return glb()
    return None


TYPES = {".png": "image/png", ".pdf": "application/pdf", ".glb": "model/gltf-binary", ".jpg": "image/jpeg"}


# ---------- HTTP plumbing ----------
class Handler(BaseHTTPRequestHandler):
    def log_message(self, *a):
        pass

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                data += self.rfile.read(size)
                self.rfile.readline()
                if size == 0:
                    return data
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def parse(self, raw):
        ctype = self.headers.get("Content-Type", "")
        if ctype.startswith("multipart/"):
            head = b"Content-Type: " + ctype.encode() + b"\r\n\r\n"
            msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head + raw)
            body = {}
            for part in msg.iter_parts():
                data = part.get_payload(decode=True) or b""
                name = part.get_param("name", header="content-disposition")
                fname = part.get_filename()
                body[name] = (fname, data) if fname is not None else data.decode("utf-8", "replace")
            return body
        text = raw.decode("utf-8", "replace").strip()
        if text.startswith("{"):
            return json.loads(text)
        return {k: v[0] for k, v in parse_qs(text, keep_blank_values=True).items()}

    def send(self, status, payload, ctype="application/json; charset=utf-8", note=""):
        data = payload if isinstance(payload, bytes) else json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        log("%d %s %s -> %d %s" % (self.server.server_port, self.command, self.path, status, note))

    def user(self, required=True):
        auth = self.headers.get("Authorization", "")
        token = auth[7:].strip() if auth.startswith("Bearer ") else auth.strip()
        with lock:
            uid = state["tokens"].get(token)
        if uid is None:
            if required or token:
                raise Fail(401, "Not logged in or token expired")
            return None
        return USERS[uid]

    def do_POST(self):
        note = ""
        try:
            body = self.parse(self.read_body())
            path = urlparse(self.path).path
            qr = re.fullmatch(r"/api/module_qr/(\d+)", path)
            name = path[5:] if path.startswith("/api/") else None
            if self.server.server_port == IOT_PORT:
                if path != "/tasker/iotcore/api/pop":
                    raise Fail(404, "Not found")
                t = time.time() / 60  # the readings drift slowly, like a real sensor
                read = lambda k, drift: "-9999" if state["iot"][k] is None else "%.1f" % (state["iot"][k] + drift)
                payload = {"temperature": read("temperature", 1.5 * math.sin(t)), "humidity": read("humidity", 5 * math.cos(t))}
                return self.send(200, {"message": "success", "payload": payload}, note=json.dumps(payload))
            if path == "/debug/iot":
                state["iot"] = dict(DATA["iot"], **body)
                return self.send(200, state["iot"])
            if path == "/debug/reply":
                state["replies"].update(body)
                return self.send(200, body)
            if not qr and name not in API:
                raise Fail(404, "Not found")
            try:
                user = None if name == "auth" else self.user(name != "upload_media")
            except Fail:
                if name != "logout":  # ending a session that has already ended still succeeds
                    raise
                user = None
            note = user["email"] if user else body.get("email", "")
            if user and user.get("disabled") and name != "logout":
                raise Fail(402, "This account is disabled")
            res = state["replies"].pop(name, None) or (qr_module(user, body, qr.group(1)) if qr else API[name](user, body))
            self.send(200, res, note=note)
        except Fail as e:
            self.send(e.status, {"message": e.message}, note=note + " " + e.message)
        except Exception as e:  # a malformed request still gets a JSON answer
            self.send(400, {"message": "Bad request: %s" % e}, note=note + " " + repr(e))

    def do_GET(self):
        path = unquote(urlparse(self.path).path)
        if path == "/debug/state":
            with lock:
                return self.send(200, {"posts": list(state["posts"].values()), "uploads": state["uploads"],
                                       "done_tasks": state["done_tasks"], "urc": state["urc"], "log": state["log"]})
        for prefix, find in (("/static/", static_file), ("/media/", lambda n: read(UPLOADS, n))):
            if path.startswith(prefix):
                name = path[len(prefix):]
                data = find(name)
                if data is not None:
                    return self.send(200, data, TYPES.get(os.path.splitext(name)[1], "application/octet-stream"))
        self.send(404, {"message": "Not found"})


class UrcHttp(BaseHTTPRequestHandler):
    """The URC device's HTTP side: every GET is a command."""
    def log_message(self, *a):
        pass

    def do_GET(self):
        urc_command("http", self.path)
        data = json.dumps({"message": "ok", "command": self.path}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


class UrcUdp(socketserver.BaseRequestHandler):
    def handle(self):
        urc_command("udp", self.request[0].decode("utf-8", "replace"))


def urc_command(protocol, command):
    with lock:
        state["urc"].append({"protocol": protocol, "command": command})
    log("%d URC %s %s" % (URC_PORT, protocol, command))


def main():
    servers = [ThreadingHTTPServer((HOST, PORT), Handler), ThreadingHTTPServer((HOST, IOT_PORT), Handler),
               ThreadingHTTPServer((HOST, URC_PORT), UrcHttp), socketserver.ThreadingUDPServer((HOST, URC_PORT), UrcUdp)]
    for s in servers:
        s.daemon_threads = True
        threading.Thread(target=s.serve_forever, daemon=True).start()
    log("stub server ready on %s (IoT %d, URC %d)" % (BASE, IOT_PORT, URC_PORT))
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
