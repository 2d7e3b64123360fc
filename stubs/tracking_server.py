#!/usr/bin/env python3
"""Stand-in for the install-tracking server (outside service that can't be had here).

Listens on this machine only, answers every GET with HTTP 200 and appends the request's path and
query, one line each, to the log file. Prints the port it listens on, then serves until killed.
Usage: python3 stubs/tracking_server.py [PORT] [LOGFILE]   (PORT 0 picks a free port)
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        with open(self.server.log_path, "a") as log:
            log.write(self.path + "\n")
        body = b"OK"
        self.send_response(200)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = HTTPServer(("localhost", port), Handler)
    server.log_path = sys.argv[2] if len(sys.argv) > 2 else "tracking-requests.log"
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
