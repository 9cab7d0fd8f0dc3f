# HTTP test peer on 127.0.0.1:8080 for the Http* tests: /basic and /digest ask for
# authentication (user "httpuser", password "httppw"), /gzip sends a chunked gzip body.
import base64, gzip, hashlib, http.server, re

USER, PASSWORD, REALM, NONCE = "httpuser", "httppw", "test", "dcd98b7102dd2f0e8b11d0f600bfb0c0"
BODY = b"the quick brown fox jumps over the lazy dog\n" * 50

def md5(s):
    return hashlib.md5(s.encode()).hexdigest()

class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, code, body, headers=()):
        self.send_response(code)
        for k, v in headers:
            self.send_header(k, v)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        auth = self.headers.get("Authorization", "")
        if self.path == "/basic":
            ok = auth == "Basic " + base64.b64encode((USER + ":" + PASSWORD).encode()).decode()
            if not ok:
                return self.reply(401, b"", [("WWW-Authenticate", 'Basic realm="%s"' % REALM)])
            return self.reply(200, b"basic ok")
        if self.path.startswith("/digest"):
            p = dict(re.findall(r'(\w+)="?([^",]*)"?', auth[7:])) if auth.startswith("Digest ") else {}
            ha1 = md5("%s:%s:%s" % (USER, REALM, PASSWORD))
            ha2 = md5("GET:" + self.path)
            want = md5(":".join([ha1, NONCE, p.get("nc", ""), p.get("cnonce", ""), "auth", ha2]))
            if p.get("username") != USER or p.get("uri") != self.path or p.get("response") != want:
                return self.reply(401, b"", [("WWW-Authenticate",
                    'Digest realm="%s", qop="auth,auth-int", nonce="%s", opaque="5ccc069c403ebaf9f0171e9517f40e41"' % (REALM, NONCE))])
            return self.reply(200, b"digest ok")
        if self.path == "/gzip":
            data = gzip.compress(BODY)
            self.send_response(200)
            self.send_header("Content-Encoding", "gzip")
            self.send_header("Transfer-Encoding", "chunked")
            self.end_headers()
            for i in range(0, len(data), 100):
                part = data[i:i + 100]
                self.wfile.write(b"%x\r\n%s\r\n" % (len(part), part))
            self.wfile.write(b"0\r\n\r\n")
            return
        self.reply(404, b"not found")

http.server.ThreadingHTTPServer(("127.0.0.1", 8080), Handler).serve_forever()
