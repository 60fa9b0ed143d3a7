// Stand-in for the SOS Family server, which is not available: a Socket.IO server on
// localhost:1337 that answers the Sails virtual request the settings screen sends
// (event "post" with method, url, data, headers; the acknowledgement carries statusCode and body).
const http = require('http');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT || 1337);
const URL_UPDATE_CONFIG = '/sos/updateConfig';
const configs = {};

const httpServer = http.createServer();
const io = new Server(httpServer);

io.on('connection', (socket) => {
    socket.on('post', (request, ack) => {
        if (typeof ack !== 'function') return;
        const data = (request && request.data) || {};
        if (!request || request.url !== URL_UPDATE_CONFIG) {
            return ack({ statusCode: 404, headers: {}, body: 'Not Found' });
        }
        if (!io.sockets.sockets.has(data.tokenSocket)) {
            return ack({ statusCode: 401, headers: {}, body: 'Unknown tokenSocket' });
        }
        if (!data.config || typeof data.config !== 'object') {
            return ack({ statusCode: 400, headers: {}, body: 'Missing config' });
        }
        configs[data.id] = data.config;
        console.log('stored config for id "%s": %s', data.id, JSON.stringify(data.config));
        ack({ statusCode: 200, headers: {}, body: data.config });
    });
});

httpServer.listen(PORT, 'localhost', () => {
    console.log('SOS Family server stand-in listening on http://localhost:%d', PORT);
});
