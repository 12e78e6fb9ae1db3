"""Stand-in for the platform's web APIs (sign-in, register, reward): a local HTTP server.

Usage: python3 platform_server.py <port>
Route modules auth_routes, register_routes and reward_routes each define
ROUTES = {"/Path/AsInCode": handler}; handler(query: dict, body: str) returns the response
text (HTTP 200) or a (status, text) pair (status 302: text is the Location). Paths match case-insensitively; a route ending in
"/" also takes every path under it (query["_path"] holds the whole path).
GET /StandIn/FailNext/<path> makes the next request to <path> fail with HTTP 500 (a server error, for the tests).
"""
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote

import accounts
import auth_routes
import register_routes
import reward_routes

ROUTES = {}
FAIL_NEXT = set()
for module in (auth_routes, register_routes, reward_routes):
    for path, handler in module.ROUTES.items():
        ROUTES[path.lower()] = handler


def find_route(path):
    """Exact path, else the longest route that is a prefix (routes with {value} in the path)."""
    path = path.lower().rstrip("/")
    if path in ROUTES:
        return ROUTES[path]
    best = None
    for route in ROUTES:
        if route.endswith("/") and path.startswith(route) and (best is None or len(route) > len(best)):
            best = route
    return ROUTES[best] if best else None


class Handler(BaseHTTPRequestHandler):
    def answer(self, body):
        parts = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        query["_path"] = unquote(parts.path)
        accounts.request.client_ip = self.client_address[0]
        handler = find_route(parts.path)
        path = query["_path"].lower().rstrip("/")
        if path.startswith("/standin/failnext/"):
            FAIL_NEXT.add(path[len("/standin/failnext"):])
            status, text = 200, "next request fails: " + path
        elif path in FAIL_NEXT:
            FAIL_NEXT.discard(path)
            status, text = 500, "server error"
        elif handler is None:
            status, text = 404, "no route " + parts.path
        else:
            result = handler(query, body)
            status, text = result if isinstance(result, tuple) else (200, result)
        data = text.encode("utf-8")
        self.send_response(status)
        if status == 302:
            self.send_header("Location", text)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer("")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.answer(self.rfile.read(length).decode("utf-8"))

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    ThreadingHTTPServer.allow_reuse_address = True
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("platform server stand-in on port %d" % port, flush=True)
    server.serve_forever()
