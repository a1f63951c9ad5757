#!/usr/bin/env python3
"""Stand-in for the ad server and its image host, to try the SDK on this machine; not the real ad service.

The SDK reaches it as the HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so each request line holds
the full URL of the host that the SDK names.
Usage: ad_server.py PORT ADS_JSON IMAGE_DIR
  /servlet/auid              a new au_id as plain text, a different one each time
  /servlet/adbnMobileBanner  the next ad of ADS_JSON (a list of ad items) in turn; a no-fill answer when it holds none
  any other path             the file of that name in IMAGE_DIR, else 404
"""
import itertools
import json
import mimetypes
import os
import sys
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

port, ads_file, image_dir = int(sys.argv[1]), sys.argv[2], sys.argv[3]
with open(ads_file, encoding='utf-8') as f:
    ads = json.load(f)
turn = itertools.cycle(ads) if ads else None
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = urlsplit(self.path).path
        if path == '/servlet/auid':
            self.answer(200, 'text/plain', uuid.uuid4().hex.encode())
        elif path == '/servlet/adbnMobileBanner':
            if turn is None:
                body = 'result=nofill&userid=sampleuser01'
            else:
                with lock:
                    ad = next(turn)
                body = json.dumps({'client': [{'length': 1, 'target': 'a', 'data': [ad]}]}, ensure_ascii=False)
            self.answer(200, 'application/json; charset=utf-8', body.encode())
        else:
            file = os.path.join(image_dir, os.path.basename(path))
            if os.path.isfile(file):
                with open(file, 'rb') as f:
                    self.answer(200, mimetypes.guess_type(file)[0] or 'application/octet-stream', f.read())
            else:
                self.answer(404, 'text/plain', b'not found')

    def answer(self, code, content_type, body):
        self.send_response(code)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    print(f'stand-in ad server on 127.0.0.1:{port}, {len(ads)} ads', flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
