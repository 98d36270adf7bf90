/*
 * Page side of the app's JSON-RPC bridge. The app injects this script when a page has loaded and
 * then calls window.jsonRPC.ready().
 *
 * A page calls the app with jsonRPC.invoke(method, params, callback): the call
 * {jsonrpc: "2.0", id, method, params} is sent as prompt("yixinjsbridge://dispatch/" + Base64 of
 * its UTF-8 JSON), one call at a time; the app answers each sent call with invokeFinish() and
 * a reply with onMessage({jsonrpc, id, result}), which goes to the callback of that id.
 * Events from the app (nativeEvent.Trigger(name, args) / Trigger2(name), such as "StartLoading",
 * "pauseMusic", "resumeMusic" and "cinemaInfo") go to the listeners added with
 * jsonRPC.nativeEvent.on(name, fn), and to a global function of that name if the page has one.
 */
(function () {
    if (window.jsonRPC && window.jsonRPC.invoke) {
        return;
    }

    var PREFIX = "yixinjsbridge://dispatch/";
    var nextId = 1;
    var callbacks = {};
    var queue = [];
    var busy = false;
    var listeners = {};
    var readyHandlers = [];
    var isReady = false;

    function encode(text) {
        return window.btoa(unescape(encodeURIComponent(text)));
    }

    function flush() {
        if (busy || queue.length === 0) {
            return;
        }
        busy = true;
        var call = queue.shift();
        try {
            window.prompt(PREFIX + encode(JSON.stringify(call)));
        } catch (e) {
            busy = false;
        }
    }

    function fire(name, args) {
        var list = listeners[name] || [];
        for (var i = 0; i < list.length; i++) {
            list[i](args);
        }
        if (typeof window[name] === "function") {
            window[name](args);
        }
    }

    window.jsonRPC = {
        /**
         * Calls the app's method with params (an object); callback(result) gets the reply.
         */
        invoke: function (method, params, callback) {
            var id = nextId++;
            if (typeof callback === "function") {
                callbacks[id] = callback;
            }
            queue.push({jsonrpc: "2.0", id: id, method: method, params: params || {}});
            flush();
            return id;
        },

        /** The app has taken the last call: the next one may go. */
        invokeFinish: function () {
            busy = false;
            flush();
        },

        /** A reply from the app. */
        onMessage: function (message) {
            if (!message) {
                return;
            }
            var callback = callbacks[message.id];
            delete callbacks[message.id];
            if (callback) {
                callback(message.result);
            }
        },

        /** The app has injected the bridge; fn runs then, or at once if that has happened. */
        onReady: function (fn) {
            if (isReady) {
                fn();
            } else {
                readyHandlers.push(fn);
            }
        },

        ready: function () {
            isReady = true;
            var handlers = readyHandlers;
            readyHandlers = [];
            for (var i = 0; i < handlers.length; i++) {
                handlers[i]();
            }
            if (typeof window.onJsonRPCReady === "function") {
                window.onJsonRPCReady();
            }
        },

        nativeEvent: {
            on: function (name, fn) {
                (listeners[name] = listeners[name] || []).push(fn);
            },

            Trigger: function (name, args) {
                fire(name, args);
            },

            Trigger2: function (name) {
                fire(name);
            }
        }
    };
})();
