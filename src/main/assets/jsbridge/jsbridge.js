(function () {
    if (window.jsonRPC) {
        return;
    }
    var nextId = 1, callbacks = {}, queue = [], busy = false, listeners = {}, readyFns = [];
    function flush() {
        if (busy || queue.length === 0) {
            return;
        }
        busy = true;
        window.location.href = 'yixinjsbridge://dispatch/' + encodeURIComponent(JSON.stringify(queue.shift()));
    }
    function fire(method, args) {
        var fns = listeners[method] || [];
        for (var i = 0; i < fns.length; i++) {
            fns[i].apply(null, args);
        }
    }
    window.jsonRPC = {
        isReady: false,
        call: function (method, params, callback) {
            var id = nextId++;
            if (callback) {
                callbacks[id] = callback;
            }
            queue.push({jsonrpc: '2.0', id: id, method: method,
                params: typeof params === 'string' ? params : JSON.stringify(params || {})});
            flush();
            return id;
        },
        invokeFinish: function () {
            busy = false;
            flush();
        },
        onMessage: function (msg) {
            var cb = callbacks[msg.id];
            if (cb) {
                delete callbacks[msg.id];
                cb(JSON.parse(msg.result));
            }
        },
        onReady: function (fn) {
            if (window.jsonRPC.isReady) {
                fn();
            } else {
                readyFns.push(fn);
            }
        },
        ready: function () {
            window.jsonRPC.isReady = true;
            while (readyFns.length) {
                readyFns.shift()();
            }
        },
        nativeEvent: {
            on: function (method, fn) {
                (listeners[method] = listeners[method] || []).push(fn);
            },
            Trigger: function (method, params) {
                fire(method, [params]);
            },
            Trigger2: function (method) {
                fire(method, []);
            }
        }
    };
})();
