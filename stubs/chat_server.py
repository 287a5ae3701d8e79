#!/usr/bin/env python3
"""Stand-in for Sensia's AI chat server, which cannot be had here.

It serves what the app's ChatApi calls: POST /chat with {"message": "<transcript>"} answers
{"success": true, "response": "<reply>"}. The reply is computed from the transcript that
ChatViewModel sends: the user's name (its "Nombre:" line), today's pending tasks and the last
"Usuario:" line. A transcript without a "Usuario:" line gets success false.
Run: python3 stubs/chat_server.py [port]   (8080 by default, the app's default base URL)
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


def field(lines, prefix):
    found = [line.split(":", 1)[1].strip() for line in lines if line.startswith(prefix)]
    return found[-1] if found else ""


def reply(transcript):
    lines = [line.strip() for line in transcript.splitlines()]
    said = field(lines, "Usuario:")
    if not said:
        return False, ""
    name = field(lines, "- Nombre:") or "amigo"
    tasks = field(lines, "- Tareas pendientes para hoy:")
    text = f'Hola, {name}. Dijiste: "{said}".'
    if tasks and tasks != "Ninguna por ahora":
        text += f" Hoy tienes pendiente: {tasks}. Empecemos por la primera, paso a paso."
    else:
        text += " Respira hondo y elige un primer paso pequeño."
    return True, text


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path.rstrip("/") != "/chat":
            self.send_error(404)
            return
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            success, response = reply(str(body["message"]))
        except (ValueError, KeyError, TypeError):
            self.send_error(400)
            return
        data = json.dumps({"success": success, "response": response}, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    HTTPServer(("localhost", port), Handler).serve_forever()
