#!/usr/bin/env python3
"""Stub server: a small stand-in for the video site the app talks to, a WordPress REST API
(wp/v2, jwt-auth/v1) with the site's own plugin (kelaket/v1), served under /wp-json/ on 127.0.0.1.

Content comes from data.json beside this file; users, tokens, devices, favourites, history,
comments and OTP codes live in memory while it runs. send-otp prints the code it makes
("OTP <mobile> <code>") in place of the SMS gateway. VIP is a purchase and is never granted here:
only a test's own POST to /stub/vip marks a user VIP, and /stub/version changes the served app
version. It serves a short WAV clip, a poster PNG and an update file that it makes itself.

Usage: python3 stubs/server.py [port]   (port 0 picks a free one; the first line printed is
"LISTENING <port>")
"""
import io
import json
import os
import re
import secrets
import struct
import sys
import threading
import time
import wave
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

LOCK = threading.Lock()
USERS = [dict(u) for u in DATA["users"]]
TOKENS = {}          # token -> user id
DEVICES = {}         # user id -> {device id: device}
FAVORITES = {}       # user id -> [post id]
HISTORY = {}         # user id -> {unique key: entry}
COMMENTS = [dict(c) for c in DATA["comments"]]
OTP_CODES = {}       # mobile -> code
OTP_VERIFIED = set()  # mobiles whose code was right, for PASS "otp_login"
VIP = set()          # user ids
VERSION = dict(DATA["app_version"])
MAX_DEVICES = 3
CLOCK = [0]


def tick():
    CLOCK[0] += 1
    return CLOCK[0]


def make_wav(seconds=30, rate=8000):
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(rate)
        w.writeframes(b"\x80" * rate * seconds)
    return buf.getvalue()


def make_png(rgb=(0x3A, 0x3F, 0x4B), w=4, h=6):
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)
    rows = (b"\x00" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def make_update():
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("update.txt", "version %d\n" % VERSION["tv"]["version_code"])
    return buf.getvalue()


FILES = {"clip.wav": ("audio/wav", make_wav()), "poster.png": ("image/png", make_png())}


class HttpError(Exception):
    def __init__(self, status, code, message):
        super().__init__(message)
        self.status, self.body = status, {"code": code, "message": message, "data": {"status": status}}


def with_base(value, base):
    if isinstance(value, str):
        return value.replace("{base}", base)
    if isinstance(value, list):
        return [with_base(v, base) for v in value]
    if isinstance(value, dict):
        return {k: with_base(v, base) for k, v in value.items()}
    return value


def post_json(p, base, progress=None):
    out = {k: p[k] for k in ("id", "date", "modified", "categories", "genre", "actor", "type_of_post", "featured_media")}
    out["title"] = {"rendered": p["title"]}
    out["content"] = {"rendered": p["content"]}
    out["acf"] = with_base(p["acf"], base)
    if progress:
        out["user_progress"] = {"progress": progress["progress"], "duration": progress["duration"]}
    return out


def find(items, item_id):
    return next((i for i in items if i["id"] == item_id), None)


def page(items, q, default=10):
    per_page = int(q.get("per_page", default))
    number = int(q.get("page", 1))
    return items[(number - 1) * per_page:number * per_page]


def user_by_login(login):
    return next((u for u in USERS if login and login in (u["username"], u["email"], u.get("mobile"))), None)


def login_response(user):
    token = secrets.token_hex(16)
    TOKENS[token] = user["id"]
    return {"token": token, "user_email": user["email"], "user_nicename": user["username"],
            "user_display_name": user["name"], "phone": user.get("mobile")}


def register_device(user, device_id, name):
    devices = DEVICES.setdefault(user["id"], {})
    if device_id not in devices and len(devices) >= MAX_DEVICES:
        raise HttpError(403, "device_limit", "حداکثر %d دستگاه مجاز است" % MAX_DEVICES)
    devices[device_id] = {"id": device_id, "name": name or "", "type": "tv", "desc": time.strftime("%Y-%m-%d")}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        self.handle_request("GET")

    def do_POST(self):
        self.handle_request("POST")

    def send(self, status, body, content_type="application/json; charset=UTF-8"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_request(self, method):
        url = urlparse(self.path)
        self.query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8") if length else ""
        if "json" in (self.headers.get("Content-Type") or ""):
            self.body = json.loads(raw or "{}")
        else:
            self.body = {k: v[-1] for k, v in parse_qs(raw).items()}
        self.base = "http://%s" % self.headers.get("Host")
        try:
            with LOCK:
                result = self.route(method, url.path)
            if isinstance(result, tuple):
                self.send(200, result[1], result[0])
            else:
                self.send(200, result)
        except HttpError as e:
            self.send(e.status, e.body)

    def user(self, required=True):
        auth = self.headers.get("Authorization") or ""
        uid = TOKENS.get(auth[7:]) if auth.startswith("Bearer ") else None
        if uid is None and required:
            raise HttpError(401, "rest_not_logged_in", "ابتدا وارد شوید")
        return find(USERS, uid) if uid is not None else None

    def device_owner(self):
        """Devices calls: the Bearer token, or username/password (PASS otp_login after a verified OTP)."""
        user = self.user(required=False)
        if user:
            return user
        login, password = self.body.get("username"), self.body.get("password")
        user = user_by_login(login)
        if user and (password == user.get("password") or (password == "otp_login" and user.get("mobile") in OTP_VERIFIED)):
            return user
        raise HttpError(403, "invalid_auth", "اطلاعات ورود معتبر نیست")

    def posts(self, **filters):
        return [p for p in DATA["posts"] if all(v in p.get(k, []) for k, v in filters.items())]

    def route(self, method, path):
        q, b = self.query, self.body
        m = re.fullmatch(r"/files/([\w.]+)", path)
        if m:
            name = m.group(1)
            if name == "update.apk":
                return "application/vnd.android.package-archive", make_update()
            if name not in FILES:
                raise HttpError(404, "not_found", "فایل یافت نشد")
            return FILES[name]
        if path == "/stub/vip" and method == "POST":
            VIP.add(user_by_login(b["username"])["id"])
            return {"status": "success"}
        if path == "/stub/version" and method == "POST":
            VERSION["tv"] = dict(VERSION["tv"], version_code=int(b["version_code"]), force_update=bool(b.get("force_update")))
            return {"status": "success"}
        if not path.startswith("/wp-json/"):
            raise HttpError(404, "rest_no_route", "مسیر یافت نشد")
        path = path[len("/wp-json/"):]
        key = method + " " + path

        # --- auth and users ---
        if key == "POST jwt-auth/v1/token":
            user = user_by_login(b.get("username"))
            if not user or user.get("password") != b.get("password"):
                raise HttpError(403, "[jwt_auth] incorrect_password", "نام کاربری یا رمز عبور اشتباه است")
            register_device(user, b.get("device_id"), b.get("device_model"))
            return login_response(user)
        if key == "POST kelaket/v1/auth/register":
            if not all(b.get(k) for k in ("username", "email", "password")):
                raise HttpError(400, "missing_fields", "همه موارد را وارد کنید")
            if user_by_login(b["username"]):
                raise HttpError(400, "username_exists", "این نام کاربری قبلا ثبت شده است")
            if user_by_login(b["email"]):
                raise HttpError(400, "email_exists", "این ایمیل قبلا ثبت شده است")
            USERS.append({"id": max(u["id"] for u in USERS) + 1, "username": b["username"], "email": b["email"],
                          "password": b["password"], "name": b["username"], "mobile": None})
            return {"status": "success", "message": "ثبت‌نام انجام شد"}
        if key == "POST kelaket/v1/auth/send-otp":
            mobile = b.get("mobile") or ""
            if not re.fullmatch(r"09\d{9}", mobile):
                raise HttpError(400, "invalid_mobile", "شماره موبایل معتبر نیست")
            code = "%05d" % secrets.randbelow(100000)
            OTP_CODES[mobile] = code
            print("OTP %s %s" % (mobile, code), flush=True)
            return {"status": "success", "message": "کد ارسال شد"}
        if key == "POST kelaket/v1/auth/verify-otp":
            mobile = b.get("mobile")
            if not mobile or OTP_CODES.get(mobile) != b.get("code"):
                raise HttpError(400, "invalid_code", "کد تایید اشتباه است")
            del OTP_CODES[mobile]
            OTP_VERIFIED.add(mobile)
            user = user_by_login(mobile)
            if not user:
                user = {"id": max(u["id"] for u in USERS) + 1, "username": mobile, "email": "", "password": None,
                        "name": mobile, "mobile": mobile}
                USERS.append(user)
            register_device(user, b.get("device_id"), b.get("device_name"))
            return login_response(user)
        if key == "POST kelaket/v1/auth/devices":
            user = self.device_owner()
            return [dict(d, current=d["id"] == b.get("device_id")) for d in DEVICES.get(user["id"], {}).values()]
        if key == "POST kelaket/v1/auth/devices/remove":
            user = self.device_owner()
            if DEVICES.get(user["id"], {}).pop(b.get("target_id"), None) is None:
                raise HttpError(404, "device_not_found", "دستگاه یافت نشد")
            return {"status": "success", "message": "دستگاه حذف شد"}
        if key == "GET wp/v2/users/me":
            user = self.user()
            return {"id": user["id"], "name": user["name"], "email": user["email"], "description": "",
                    "avatar_urls": {}, "active_device_count": len(DEVICES.get(user["id"], {}))}
        if key == "GET kelaket/v1/vip/status":
            user = self.user()
            vip = user["id"] in VIP
            return {"is_vip": vip, "days_remaining": 30 if vip else 0, "expire_date": None,
                    "message": "اشتراک فعال است" if vip else "اشتراک فعالی ندارید"}
        if key == "GET kelaket/v1/app/version":
            v = VERSION.get(q.get("platform"))
            if not v:
                raise HttpError(404, "unknown_platform", "پلتفرم ناشناخته")
            return dict(v, download_url=self.base + "/files/update.apk")

        # --- content ---
        if key == "GET wp/v2/categories":
            cats = [c for c in DATA["categories"] if "parent" not in q or c["parent"] == int(q["parent"])]
            cats = sorted(cats, key=lambda c: c["id"] if q.get("orderby") == "id" else c["name"])
            return [dict(c, count=len(self.posts(categories=c["id"]))) for c in page(cats, q)]
        if key == "GET wp/v2/posts":
            filters = {k: int(q[k]) for k in ("categories", "genre", "actor", "director", "country", "yearr", "type_of_post") if k in q}
            found = self.posts(**filters)
            if "include" in q:
                ids = [int(i) for i in q["include"].split(",") if i.strip()]
                found = [p for p in found if p["id"] in ids]
                if q.get("orderby") == "include":
                    found.sort(key=lambda p: ids.index(p["id"]))
            if q.get("orderby") != "include":
                field = "modified" if q.get("orderby") == "modified" else "date"
                found = sorted(found, key=lambda p: p[field], reverse=True)
            return [post_json(p, self.base) for p in page(found, q)]
        m = re.fullmatch(r"GET wp/v2/posts/(\d+)", key)
        if m:
            p = find(DATA["posts"], int(m.group(1)))
            if not p:
                raise HttpError(404, "rest_post_invalid_id", "شناسه نوشته نامعتبر است")
            return post_json(p, self.base)
        if key == "GET kelaket/v1/posts/recent":
            found = sorted(DATA["posts"], key=lambda p: p["date"], reverse=True)
            return [post_json(p, self.base) for p in found[:int(q.get("count", 20))]]
        if key == "GET kelaket/v1/posts/most_viewed":
            views = {}
            for entries in HISTORY.values():
                for e in entries.values():
                    views[e["post_id"]] = views.get(e["post_id"], 0) + 1
            ranked = sorted(views, key=lambda pid: (-views[pid], pid))
            found = [p for p in (find(DATA["posts"], pid) for pid in ranked) if p]
            return [post_json(p, self.base) for p in found[:20]]
        if key == "GET kelaket/v1/search":
            term = (q.get("term") or "").strip().lower()
            return [post_json(p, self.base) for p in DATA["posts"] if term and term in p["title"].lower()]
        m = re.fullmatch(r"GET wp/v2/media/(\d+)", key)
        if m:
            if not find(DATA["media"], int(m.group(1))):
                raise HttpError(404, "rest_post_invalid_id", "رسانه یافت نشد")
            return {"id": int(m.group(1)), "source_url": self.base + "/files/poster.png"}
        m = re.fullmatch(r"GET wp/v2/(actor|director)/(\d+)", key)
        if m:
            term = find(DATA[m.group(1) + "s"], int(m.group(2)))
            if not term:
                raise HttpError(404, "rest_term_invalid", "یافت نشد")
            return self.term(term, m.group(1))
        if key == "GET kelaket/v1/actors/batch":
            ids = [int(i) for i in (q.get("ids") or "").split(",") if i.strip()]
            return [self.term(a, "actor") for a in DATA["actors"] if a["id"] in ids]
        if key == "GET wp/v2/genre":
            return [dict(g, count=len(self.posts(genre=g["id"]))) for g in page(DATA["genres"], q)]
        if key == "GET kelaket/v1/notifications/list":
            return DATA["notifications"]

        # --- comments ---
        if key == "GET wp/v2/comments":
            found = [c for c in COMMENTS if "post" not in q or c["post"] == int(q["post"])]
            found = sorted(found, key=lambda c: c["date"], reverse=True)
            return [self.comment(c) for c in page(found, q)]
        if key == "POST wp/v2/comments":
            user = self.user()
            content = (b.get("content") or "").strip()
            if not content:
                raise HttpError(400, "rest_comment_content_invalid", "متن نظر خالی است")
            if not find(DATA["posts"], int(b.get("post") or 0)):
                raise HttpError(404, "rest_post_invalid_id", "شناسه نوشته نامعتبر است")
            c = {"id": max(c["id"] for c in COMMENTS) + 1, "post": int(b["post"]), "author_name": user["name"],
                 "date": time.strftime("%Y-%m-%dT%H:%M:%S"), "content": content}
            COMMENTS.append(c)
            return self.comment(c)

        # --- per user: favourites and history ---
        if key == "POST kelaket/v1/favorites":
            favs = FAVORITES.setdefault(self.user()["id"], [])
            pid = int(b["post_id"])
            if b.get("action") == "add" and pid not in favs:
                favs.append(pid)
            elif b.get("action") == "remove" and pid in favs:
                favs.remove(pid)
            return {"status": "success", "message": None, "action": b.get("action"), "count": len(favs)}
        if key == "GET kelaket/v1/favorites":
            favs = FAVORITES.get(self.user()["id"], [])
            return [post_json(find(DATA["posts"], pid), self.base) for pid in favs[:int(q.get("per_page", 50))]]
        if key == "POST kelaket/v1/history":
            entries = HISTORY.setdefault(self.user()["id"], {})
            unique = b.get("unique_key") or b["post_id"]
            entries[unique] = {"post_id": int(b["post_id"]), "progress": int(b["progress"]),
                               "duration": int(b["duration"]), "key": unique, "time": tick()}
            return {"status": "success", "message": None}
        if key == "GET kelaket/v1/history":
            newest = {}
            for e in sorted(HISTORY.get(self.user()["id"], {}).values(), key=lambda e: -e["time"]):
                newest.setdefault(e["post_id"], e)
            return [post_json(find(DATA["posts"], pid), self.base, e) for pid, e in list(newest.items())[:int(q.get("per_page", 50))]]
        raise HttpError(404, "rest_no_route", "مسیر یافت نشد")

    def term(self, t, taxonomy):
        return {"id": t["id"], "name": t["name"], "count": len(self.posts(**{taxonomy: t["id"]})), "description": "",
                "link": "", "slug": str(t["id"]), "taxonomy": taxonomy, "image": with_base(t.get("image", ""), self.base)}

    def comment(self, c):
        return {"id": c["id"], "post": c["post"], "author_name": c["author_name"], "date": c["date"],
                "content": {"rendered": "<p>%s</p>" % c["content"]}, "author_avatar_urls": {}}


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print("LISTENING %d" % server.server_address[1], flush=True)
    server.serve_forever()
