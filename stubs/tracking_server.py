"""Stand-in for the tracking platform's server, which can't be had here.

Serves the device records of devices.json by ter id and keeps fences in memory (seeded from the
same file). Run as `python3 stubs/tracking_server.py PORT`: binds 127.0.0.1:PORT, prints a line
once it listens, and exits when its stdin closes.
  GET  /device?TerId=           the device record, 404 for an unknown one
  GET  /fences?TerId=&OneKey=   the device's fences, one-key ones only when OneKey=true
  POST /fence/add     TerId, Lat, Lon, Radius: a one-key fence; ExtraData is its id
  POST /fence/delete  FenceId
Changes answer {"IsSuccess", "Msg", "ExtraData"}."""
import json, os, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'devices.json'), encoding='utf-8') as f:
    data = json.load(f)
devices = {d['TerId']: d for d in data['devices']}
fences = {f['FenceId']: f for f in data['fences']}
lock = threading.Lock()


def add_fence(q):
    ter_id = int(q['TerId'])
    if ter_id not in devices:
        return {'IsSuccess': False, 'Msg': '设备不存在'}
    if any(f['TerId'] == ter_id and f['IsOneKey'] for f in fences.values()):
        return {'IsSuccess': False, 'Msg': '该设备已有一键围栏'}
    fence_id = max(fences, default=0) + 1
    fences[fence_id] = {'FenceId': fence_id, 'TerId': ter_id, 'Lat': float(q['Lat']), 'Lon': float(q['Lon']),
                        'Radius': int(q['Radius']), 'IsOneKey': True}
    return {'IsSuccess': True, 'Msg': '', 'ExtraData': fence_id}


def delete_fence(q):
    if fences.pop(int(q['FenceId']), None) is None:
        return {'IsSuccess': False, 'Msg': '围栏不存在'}
    return {'IsSuccess': True, 'Msg': ''}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        with lock:
            if url.path == '/device' and int(q['TerId']) in devices:
                return self.answer(devices[int(q['TerId'])])
            if url.path == '/fences':
                return self.answer([f for f in fences.values() if f['TerId'] == int(q['TerId'])
                                    and (f['IsOneKey'] or q.get('OneKey') != 'true')])
        self.send_error(404)

    def do_POST(self):
        body = self.rfile.read(int(self.headers['Content-Length'])).decode('utf-8')
        q = {k: v[0] for k, v in parse_qs(body).items()}
        action = {'/fence/add': add_fence, '/fence/delete': delete_fence}.get(self.path)
        if action is None:
            return self.send_error(404)
        with lock:
            self.answer(action(q))

    def answer(self, value):
        body = json.dumps(value, ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
print('listening on', server.server_address[1], flush=True)
threading.Thread(target=lambda: (sys.stdin.read(), os._exit(0)), daemon=True).start()
server.serve_forever()
