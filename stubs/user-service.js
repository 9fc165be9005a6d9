// Stand-in for the user management service, the maker's own server, which can't be reached here.
// It answers GET /api/v1/users/{id}[?includeProfiles=true] from a JSON file of users, for the
// tests and the example: the user without its profiles unless includeProfiles=true, and 404 for
// an unknown id. Usage: USER_SERVICE_PORT=8089 node user-service.js users.json
'use strict';
const fs = require('fs');
const http = require('http');

const users = JSON.parse(fs.readFileSync(process.argv[2], 'utf8'));
const port = Number(process.env.USER_SERVICE_PORT);

http.createServer((request, response) => {
  const url = new URL(request.url, 'http://127.0.0.1');
  const path = url.pathname.match(/^\/api\/v1\/users\/([^/]+)$/);
  const user = request.method === 'GET' && path && users.find((u) => u.id === path[1]);
  if (!user) {
    response.writeHead(404).end();
    return;
  }
  const { profiles, ...withoutProfiles } = user;
  const body = url.searchParams.get('includeProfiles') === 'true' ? user : withoutProfiles;
  response.writeHead(200, { 'Content-Type': 'application/json' }).end(JSON.stringify(body));
}).listen(port, '127.0.0.1', () => console.log(`user service stand-in on 127.0.0.1:${port}`));
