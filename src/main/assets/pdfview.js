/*
 * PDF viewer page of GenericViewActivity (pdf.js 1.10 API).
 *
 * The page that loads this script sets PDFJS.workerSrc and the global pdf_filename (a local
 * file path or a URL) and holds <canvas id="pdf-canvas">. One page at a time is drawn into that
 * canvas. The Java side calls onPrevPage() / onNextPage() from its toolbar buttons, and this
 * script reports to the Java bridge "wdn" (PageIndicatorController):
 *   wdn.setPageCount(n)    total number of pages, once the document is open
 *   wdn.setCurrentPage(n)  1-based number of the page shown, after each page is drawn
 */
var pdfDoc = null;
var pdfPageNum = 1;
var pdfRendering = false;
var pdfPendingPage = null;

// Largest canvas side in device pixels, to keep memory use of big pages bounded.
var PDF_MAX_CANVAS_SIDE = 4096;

function pdfCallBridge(method, value) {
    try {
        if (typeof wdn !== 'undefined' && wdn !== null) {
            wdn[method](value);
        }
    } catch (e) {
        // No bridge, or its methods are not exposed to page scripts.
    }
}

// A plain path becomes a file: URL with each segment percent-encoded, so that names holding
// characters such as '#', '?' or '%' still load; anything with a scheme is used as is.
function pdfToUrl(name) {
    if (/^[a-zA-Z][a-zA-Z0-9+.\-]*:/.test(name)) {
        return name;
    }
    if (name.charAt(0) === '/') {
        var parts = name.split('/');
        for (var i = 0; i < parts.length; i++) {
            parts[i] = encodeURIComponent(parts[i]);
        }
        return 'file://' + parts.join('/');
    }
    return name;
}

function pdfShowError(message) {
    var box = document.createElement('p');
    box.style.cssText = 'font-family:sans-serif;color:#b00;padding:16px;';
    box.appendChild(document.createTextNode('Could not open the PDF file: ' + message));
    document.body.appendChild(box);
}

function pdfRenderPage(num) {
    pdfRendering = true;
    pdfDoc.getPage(num).then(function (page) {
        var canvas = document.getElementById('pdf-canvas');
        var context = canvas.getContext('2d');

        // Fit the page to the width of the window, drawn at the device's pixel density.
        var unscaled = page.getViewport(1.0);
        var cssWidth = document.documentElement.clientWidth || window.innerWidth || unscaled.width;
        var ratio = window.devicePixelRatio || 1;
        var scale = (cssWidth * ratio) / unscaled.width;
        var largest = Math.max(unscaled.width, unscaled.height) * scale;
        if (largest > PDF_MAX_CANVAS_SIDE) {
            scale = scale * PDF_MAX_CANVAS_SIDE / largest;
        }
        var viewport = page.getViewport(scale);

        canvas.width = Math.floor(viewport.width);
        canvas.height = Math.floor(viewport.height);
        canvas.style.display = 'block';
        canvas.style.width = cssWidth + 'px';
        canvas.style.height = Math.floor(cssWidth * viewport.height / viewport.width) + 'px';

        var task = page.render({ canvasContext: context, viewport: viewport });
        var done = task.promise ? task.promise : task;
        return done.then(function () {
            pdfRendering = false;
            window.scrollTo(0, 0);
            pdfCallBridge('setCurrentPage', num);
            if (pdfPendingPage !== null) {
                var next = pdfPendingPage;
                pdfPendingPage = null;
                pdfRenderPage(next);
            }
        });
    }).then(null, function (err) {
        pdfRendering = false;
        pdfShowError(err && err.message ? err.message : String(err));
    });
}

// Draws the page now, or after the page being drawn is finished.
function pdfQueuePage(num) {
    if (pdfRendering) {
        pdfPendingPage = num;
    } else {
        pdfRenderPage(num);
    }
}

function onPrevPage() {
    if (pdfDoc === null || pdfPageNum <= 1) {
        return;
    }
    pdfPageNum--;
    pdfQueuePage(pdfPageNum);
}

function onNextPage() {
    if (pdfDoc === null || pdfPageNum >= pdfDoc.numPages) {
        return;
    }
    pdfPageNum++;
    pdfQueuePage(pdfPageNum);
}

(function () {
    if (typeof PDFJS === 'undefined') {
        pdfShowError('pdf.js is not available');
        return;
    }
    PDFJS.getDocument(pdfToUrl(pdf_filename)).then(function (pdf) {
        pdfDoc = pdf;
        pdfPageNum = 1;
        pdfCallBridge('setPageCount', pdf.numPages);
        pdfRenderPage(pdfPageNum);
    }, function (err) {
        pdfShowError(err && err.message ? err.message : String(err));
    });
})();
