// The app's web views; the native side opens one with nativeNavigate(view, payload).
var view = document.getElementById('view');

function exec(service, action, args, ok, fail) {
    cordova.exec(ok || function () {}, fail || function () {}, service, action, args || []);
}

function h(tag, props, children) {
    var e = document.createElement(tag);
    for (var k in props) e[k] = props[k];
    (children || []).forEach(function (c) { e.appendChild(typeof c == 'string' ? document.createTextNode(c) : c); });
    return e;
}

function add(e) { return view.appendChild(e); }
function text(s, tag) { return add(h(tag || 'p', {textContent: s})); }
function button(label, onclick, parent) { return (parent || view).appendChild(h('button', {type: 'button', textContent: label, onclick: onclick})); }

function input(label, type) {
    var i = h('input', {type: type || 'text'});
    add(h('label', {}, type == 'checkbox' ? [i, ' ' + label] : [label, h('br'), i]));
    return i;
}

function message(e) {
    return typeof e == 'string' ? e : e && e.errors && e.errors.length ? String(e.errors[0]) : e && e.message || 'Something went wrong';
}

function loaded(args) { exec('PageLoadHandler', 'loaded', args); }
function failed(e) { exec('PageLoadHandler', 'error', [message(e)]); }

function proxy(adapter, procedure, params, ok) {
    exec('WebProxy', 'call', ['1.0.0', adapter, procedure, params], function (r) {
        try {
            if (r.isSuccessful === false) throw r;
            ok(r);
        } catch (e) {
            failed(e);
        }
    }, failed);
}

// Tracks and shows the first empty field; true when one is empty.
function invalid(page, fields, shown) {
    for (var i = 0; i < fields.length; i++) {
        if (!fields[i][1].value.trim()) {
            shown.textContent = fields[i][0] + ' is required';
            exec('Analytics', 'trackValidationError', [page, shown.textContent]);
            return true;
        }
    }
    shown.textContent = '';
    return false;
}

function error() { return add(h('p', {className: 'err'})); }

function rating(d) {
    text('Rating ' + d.Rating.AverageRating + ' of 5 (' + d.Rating.NumberReviews + ' reviews)');
}

var views = {
    Home: function () {
        proxy('Content', 'getContent', ['sa_phone_home_car1'], function (r) {
            r.MarketingSpotData[0].baseMarketingSpotActivityData.forEach(function (a) {
                var id = a.productPartNumber, path = id ? '' : a.attachmentAsset[0].attachmentAssetPath;
                add(h('a', {href: id ? 'homebase://apppage/pdp/' + id : 'homebase://openlink/webview?url=' + encodeURIComponent(path),
                    textContent: id ? 'Product ' + id : path}));
            });
            loaded();
        });
    },

    Login: function () {
        var email = input('E-mail', 'email'), password = input('Password', 'password'), shown = error();
        button('Sign in', function () {
            if (invalid('Login', [['E-mail', email], ['Password', password]], shown)) return;
            exec('Authenticate', 'authenticate', [email.value.trim(), password.value], null, function (e) { shown.textContent = message(e); });
        });
        button('Forgotten password', function () { exec('Authenticate', 'forgotPassword'); });
        button('Register', function () { exec('SignInToRegistration', 'start'); });
        loaded();
    },

    Registration: function () {
        var title = h('select', {}, ['Mr', 'Mrs', 'Miss', 'Ms', 'Dr'].map(function (t) { return h('option', {textContent: t}); }));
        add(h('label', {}, ['Title', h('br'), title]));
        var first = input('First name'), last = input('Last name'), email = input('E-mail', 'email'),
            password = input('Password', 'password'), postCode = input('Postcode'),
            share = input('Do not share my details with partners', 'checkbox'),
            offers = input('Do not send me offers', 'checkbox'), shown = error();
        button('Register', function () {
            if (invalid('Registration', [['First name', first], ['Last name', last], ['E-mail', email],
                    ['Password', password], ['Postcode', postCode]], shown)) return;
            exec('Authenticate', 'register', [{title: title.value, firstName: first.value.trim(), lastName: last.value.trim(),
                email: email.value.trim(), password: password.value, postCode: postCode.value.trim(),
                share: share.checked, offers: offers.checked}], null, function (e) { shown.textContent = message(e); });
        });
        loaded();
    },

    Product: function (p) {
        var id = p.productId;
        proxy('Product', 'getProductDetails', [[id]], function (r) {
            var d = r.ProductList.Product[0], name = d.DescriptionList.Description.name,
                media = d.AssociatedMedia.Content, options = d.PurchasingOptions.Option, store = false;
            text(name, 'h2');
            media.filter(function (c) { return c.usage == 'image'; }).slice(0, 1).forEach(function (c) {
                add(h('img', {src: c.href, alt: name, width: 240, onclick: function () {
                    exec('InAppGallery', 'show', [JSON.stringify({index: 0, productName: name,
                        content: media.filter(function (m) { return /^(image|video|spinSet)/.test(m.usage); })})]);
                }}));
            });
            d.PricingInformation.Price.forEach(function (x) { text((x.type == 'was' ? 'Was £' : '£') + x.Amount.value); });
            rating(d);
            if (d.PurchasingOptions.isOnlineExclusive) text('Online exclusive');
            options.forEach(function (o) {
                store = store || o.type == 'inStore';
                text(o.type + ': ' + (o.inStock ? 'in stock' : 'out of stock'));
            });
            var quantity = input('Quantity', 'number');
            quantity.value = 1;
            quantity.min = 1;
            button('Add to basket', function () {
                exec('AddToBasket', 'addProductToBasket', [id, Math.max(1, parseInt(quantity.value, 10) || 1)]);
            });
            if (store) button('Check stock in store', function () { exec('CheckStock', 'checkStock', [id]); });
            button('Reviews', function () { exec('PDPReviews', 'show', [id]); });
            var recs = add(h('div'));
            exec('HBRecommendedProducts', 'get', [id], function (placements) {
                placements.forEach(function (pl) {
                    recs.appendChild(h('h3', {textContent: pl.strategyMessage}));
                    pl.recommendedProducts.forEach(function (rp) {
                        button(rp.name, function () {
                            exec('FireOnClickURL', 'fireOnClickURL', [rp.clickURL]);
                            exec('OpenRelatedProduct', 'open', [JSON.stringify({id: rp.id, productName: rp.name})]);
                        }, recs);
                    });
                });
            });
            loaded([{ProductList: r.ProductList}]);
        });
    },

    Reviews: function (p) {
        proxy('Product', 'getProductDetails', [[p.productId]], function (r) {
            var d = r.ProductList.Product[0];
            text(d.DescriptionList.Description.name, 'h2');
            rating(d);
            loaded();
        });
    },

    // Facets are "brand:<brand>", from the answer's Facets and its products' brands.
    Refine: function (p) {
        var options = p.searchOptions || {}, search = (p.response || {}).Search || {}, ticked = [].concat(options.facet || []), values = ticked.slice();
        (search.Facets || []).forEach(function (f) { values.push(f.facet); });
        ((search.ProductList || {}).Product || []).forEach(function (x) { if (x.brand) values.push('brand:' + x.brand); });
        text('Refine', 'h2');
        var boxes = values.filter(function (v, i) { return values.indexOf(v) == i; }).map(function (v) {
            var b = input(v.replace(/^brand:/, 'Brand: '), 'checkbox');
            b.value = v;
            b.checked = ticked.indexOf(v) >= 0;
            return b;
        });
        button('Apply', function () {
            options.facet = boxes.filter(function (b) { return b.checked; }).map(function (b) { return b.value; });
            exec('Refinements', 'applyRefinements', [JSON.stringify({response: {},
                appliedRefinements: {isDefault: !options.facet.length, facet: options.facet}, searchOptions: options})]);
        });
        button('Cancel', function () { exec('Refinements', 'cancel'); });
        loaded();
    }
};

function nativeNavigate(name, payload) {
    view.innerHTML = '';
    try {
        views[name](payload || {});
    } catch (e) {
        failed(e);
    }
}
