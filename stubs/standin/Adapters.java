// Stands in for the retailer's back-end adapters (Basket, Category, Content, Product, Search, Location,
// Stock, Customer), called in process; one instance is one session. Answers are computed from /standin/data.json.
package standin;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapters {
    static final String WEB = "http://www.store.example";
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static JSONObject data;
    /** Server-wide: customers by lower-case logon id, remember-me tokens, each customer's basket and latest session. */
    private static final Map<String, JSONObject> CUSTOMERS = new HashMap<String, JSONObject>();
    private static final Map<String, String> TOKENS = new HashMap<String, String>();
    private static final Map<String, Map<String, Integer>> BASKETS = new HashMap<String, Map<String, Integer>>();
    private static final Map<String, Adapters> CURRENT = new HashMap<String, Adapters>();

    private JSONObject customer;
    private Map<String, Integer> basket = new LinkedHashMap<String, Integer>();

    public Adapters() {
        data();
    }

    static JSONObject data() {
        synchronized (CUSTOMERS) {
            if (data == null) {
                try (InputStream in = Adapters.class.getResourceAsStream("/standin/data.json")) {
                    data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    JSONArray customers = data.getJSONArray("customers");
                    for (int i = 0; i < customers.length(); i++) {
                        CUSTOMERS.put(customers.getJSONObject(i).getString("logonId").toLowerCase(Locale.ROOT), customers.getJSONObject(i));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("standin/data.json unreadable", e);
                }
            }
            return data;
        }
    }

    public synchronized JSONObject invoke(String adapter, String procedure, Object[] p) {
        try {
            if (p == null || p.length == 0 || !(p[0] instanceof JSONObject) || !((JSONObject) p[0]).has("version")) {
                return error(procedure, 400, "9999", "", "Parameter 0 must be the version payload");
            }
            synchronized (CUSTOMERS) {
                switch (adapter + "." + procedure) {
                    case "Basket.getBasket": return getBasket();
                    case "Basket.updateBasket": return updateBasket(obj(p, 1));
                    case "Category.getTopLevelCategories": return categories(null);
                    case "Category.getChildren": return children(str(p, 1), obj(p, 2));
                    case "Content.getContent": return content(str(p, 1));
                    case "Product.getProductDetails": return productDetails(p.length > 1 ? p[1] : null);
                    case "Search.searchForProducts": return search("searchForProducts", str(p, 1), obj(p, 2));
                    case "Location.getLocation": return location(str(p, 1), num(p, 2, 10), num(p, 3, 60), str(p, 4), "true".equals(str(p, 5)));
                    case "Stock.getInventory": return inventory(str(p, 1), arr(p, 2));
                    case "Customer.fakeLogin": return signedIn() ? ok() : o("authStatus", "required");
                    case "Customer.doLogin":
                        return p.length > 3 && p[3] instanceof JSONObject
                                ? rememberMe(str(p, 1), ((JSONObject) p[3]).optString("rememberMeToken"))
                                : doLogin(str(p, 1), str(p, 2));
                    case "Customer.register": return register(obj(p, 1));
                    case "Customer.getDetails": return details(str(p, 1));
                    case "Customer.onLogout": return logout();
                    default: return error(procedure, 404, "9999", "", "Unknown procedure " + adapter + "." + procedure);
                }
            }
        } catch (JSONException | RuntimeException e) {
            try {
                return error(procedure, 400, "9999", "", "Bad parameters: " + e);
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }

    // ---- Basket

    private JSONObject getBasket() throws JSONException {
        JSONObject lost = sessionLost("getBasket");
        if (lost != null) return lost;
        if (basket.isEmpty()) return error("getBasket", 404, "9999", "", "Basket not found");
        return basketAnswer();
    }

    /** Item quantities are changes (added to what the basket holds); 0 removes the item. */
    private JSONObject updateBasket(JSONObject payload) throws JSONException {
        JSONObject lost = sessionLost("updateBasket");
        if (lost != null) return lost;
        Map<String, Integer> next = new LinkedHashMap<String, Integer>(basket);
        JSONArray items = payload.getJSONArray("Item");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject p = product(item.getString("id"));
            if (p == null || !has(p.optJSONArray("options"), "homeDelivery")) {
                return error("updateBasket", 400, "9999", "key:_ERR_RETRIEVE_PRICE", "No price for product " + item.getString("id"));
            }
            String id = p.getString("id");
            int change = item.getInt("quantity");
            int quantity = change == 0 ? 0 : (next.containsKey(id) ? next.get(id) : 0) + change;
            if (quantity > p.optInt("max", 99)) {
                return error("updateBasket", 400, "9999", "key:_ERR_INVALID_INPUT", "At most " + p.optInt("max", 99) + " of " + p.getString("name"));
            }
            if (quantity <= 0) next.remove(id); else next.put(id, quantity);
        }
        basket.clear();
        basket.putAll(next);
        return basketAnswer();
    }

    private JSONObject basketAnswer() throws JSONException {
        JSONArray items = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<String, Integer> e : basket.entrySet()) {
            JSONObject p = product(e.getKey());
            BigDecimal line = new BigDecimal(p.getString("price")).multiply(BigDecimal.valueOf(e.getValue()));
            total = total.add(line);
            items.put(o("id", e.getKey(), "name", p.getString("name"), "Quantity", o("requested", e.getValue()), "Price", o("value", line.toPlainString())));
        }
        return o("isSuccessful", true, "Basket", o("ItemList", o("Item", items),
                "Value", a(o("type", "totalCharged", "value", total.doubleValue(), "currency", "GBP"))));
    }

    /** A customer signed in on a newer session: this session is signed out and its basket calls answer 401. */
    private JSONObject sessionLost(String procedure) throws JSONException {
        if (customer == null || signedIn()) return null;
        customer = null;
        basket = new LinkedHashMap<String, Integer>();
        return error(procedure, 401, "0002", "_ERR_INVALID_COOKIE", "Session no longer valid");
    }

    // ---- Category, Search, Product

    private JSONObject categories(String parent) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = data.getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            String id = c.getString("id");
            if (parent == null ? c.has("parent") : !parent.equalsIgnoreCase(c.optString("parent"))) continue;
            int count = 0;
            for (JSONObject p : products()) if (inCategory(p, id)) count++;
            list.put(o("id", id, "DescriptionList", o("Description", o("name", c.getString("name"))),
                    "Identifiers", o("Identifier", o("WebId", id)), "count", count, "presentable", true, "sequence", list.length() + 1,
                    "AssociatedMedia", o("Content", a(o("usage", "thumbnail", "provider", "store", "type", "image/jpeg", "href", WEB + "/images/" + id + ".jpg")))));
        }
        return o("isSuccessful", true, "Search", o("ProductCategoryList", o("ProductCategory", list)));
    }

    private JSONObject children(String categoryId, JSONObject options) throws JSONException {
        JSONObject c = category(categoryId);
        if (c == null) return error("getChildren", 404, "9999", "", "Category not found: " + categoryId);
        JSONObject sub = categories(c.getString("id"));
        if (sub.getJSONObject("Search").getJSONObject("ProductCategoryList").getJSONArray("ProductCategory").length() > 0) return sub;
        return search("getChildren", "", new JSONObject(options.toString()).put("categoryId", c.getString("id")));
    }

    private JSONObject search(String procedure, String term, JSONObject options) throws JSONException {
        String categoryId = options.optString("categoryId", null);
        String[] words = term == null || term.trim().isEmpty() ? new String[0] : term.trim().toLowerCase(Locale.ROOT).split("\\s+");
        Map<String, Set<String>> facets = new HashMap<String, Set<String>>();
        Object facet = options.opt("facet");
        JSONArray facetList = facet instanceof JSONArray ? (JSONArray) facet : facet instanceof String ? a(facet) : new JSONArray();
        for (int i = 0; i < facetList.length(); i++) {
            String f = decode(facetList.getString(i)).toLowerCase(Locale.ROOT);
            int colon = f.indexOf(':');
            if (colon < 0) continue;
            String field = f.substring(0, colon).trim();
            if (!facets.containsKey(field)) facets.put(field, new HashSet<String>());
            facets.get(field).add(f.substring(colon + 1).trim());
        }
        Map<String, Integer> brands = new LinkedHashMap<String, Integer>();
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (JSONObject p : products()) {
            if (!inCategory(p, categoryId) || !matches(p, words)) continue;
            String brand = p.getString("brand");
            brands.put(brand, brands.containsKey(brand) ? brands.get(brand) + 1 : 1);
            boolean keep = true;
            for (Map.Entry<String, Set<String>> f : facets.entrySet()) {
                boolean any = false;
                for (String v : f.getValue()) {
                    any |= f.getKey().equals("brand") ? brand.equalsIgnoreCase(v) : f.getKey().equals("category") && inCategory(p, v);
                }
                keep &= any;
            }
            if (keep) hits.add(p);
        }
        if (hits.isEmpty()) return error(procedure, 404, "9999", "", "No products found");
        final String orderBy = options.optString("orderBy", "Relevance");
        Collections.sort(hits, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                if (orderBy.equals("Price: Low to High")) return price(x).compareTo(price(y));
                if (orderBy.equals("Price: High to Low")) return price(y).compareTo(price(x));
                if (orderBy.equals("Customer Rating")) return Double.compare(y.optDouble("rating"), x.optDouble("rating"));
                return 0;
            }
        });
        int size = Math.max(1, options.optInt("pageSize", 10));
        int page = Math.max(1, options.optInt("pageNumber", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) list.put(productJson(hits.get(i)));
        JSONArray facetCounts = new JSONArray();
        for (Map.Entry<String, Integer> b : brands.entrySet()) {
            facetCounts.put(o("facet", "brand:" + b.getKey(), "label", b.getKey(), "count", b.getValue()));
        }
        return o("isSuccessful", true, "Search", o("totalResults", hits.size(), "pageNumber", page, "pageSize", size,
                "orderBy", orderBy, "Facets", facetCounts, "ProductList", o("Product", list)));
    }

    private boolean matches(JSONObject p, String[] words) throws JSONException {
        StringBuilder text = new StringBuilder(p.getString("name") + " " + p.getString("brand"));
        for (JSONObject c = category(p.getString("category")); c != null; c = category(c.optString("parent", null))) {
            text.append(' ').append(c.getString("name"));
        }
        String lower = text.toString().toLowerCase(Locale.ROOT);
        for (String w : words) if (!lower.contains(w)) return false;
        return true;
    }

    private boolean inCategory(JSONObject p, String categoryId) throws JSONException {
        if (categoryId == null || categoryId.isEmpty()) return true;
        for (JSONObject c = category(p.getString("category")); c != null; c = category(c.optString("parent", null))) {
            if (c.getString("id").equalsIgnoreCase(categoryId)) return true;
        }
        return false;
    }

    private JSONObject productDetails(Object ids) throws JSONException {
        JSONArray wanted = ids instanceof JSONArray ? (JSONArray) ids : a(ids);
        JSONArray list = new JSONArray();
        for (int i = 0; i < wanted.length(); i++) {
            JSONObject p = product(String.valueOf(wanted.get(i)));
            if (p != null) list.put(productJson(p));
        }
        if (list.length() == 0) return error("getProductDetails", 404, "9999", "", "Product not found: " + ids);
        return o("isSuccessful", true, "ProductList", o("Product", list));
    }

    private static JSONObject productJson(JSONObject p) throws JSONException {
        String id = p.getString("id");
        BigDecimal price = price(p);
        JSONArray prices = a(o("type", "current", "Amount", o("value", p.getString("price"), "currency", "GBP"), "Commentary",
                a(o("value", p.has("was") ? "Save £" + new BigDecimal(p.getString("was")).subtract(price).toPlainString() : "{}"))));
        if (p.has("was")) prices.put(o("type", "was", "Amount", o("value", p.getString("was"), "currency", "GBP")));
        JSONArray media = a(o("usage", "image", "type", "image/jpeg", "provider", "store", "href", image(id)));
        JSONArray extra = p.optJSONArray("media");
        for (int i = 0; extra != null && i < extra.length(); i++) media.put(extra.get(i));
        media.put(o("usage", "website", "href", WEB + "/p/" + id));
        JSONArray types = p.getJSONArray("options");
        JSONArray options = new JSONArray();
        for (int i = 0; i < types.length(); i++) {
            boolean inStock = types.getString(i).equals("homeDelivery") || stockTotal(p) > 0;
            options.put(o("type", types.getString(i), "inStock", inStock, "MaximumQuantity", p.optInt("max", 99)));
        }
        return o("id", id, "uri", WEB + "/p/" + id, "version", "1", "brand", p.getString("brand"),
                "DescriptionList", o("Description", o("name", p.getString("name"))),
                "Rating", o("AverageRating", p.getDouble("rating"), "NumberReviews", p.getInt("reviews")),
                "PricingInformation", o("Price", prices), "AssociatedMedia", o("Content", media),
                "PurchasingOptions", o("isOnlineExclusive", p.optBoolean("onlineExclusive"), "Option", options),
                "Categorisation", o("Category", a(o("Identifiers", o("Identifier", o("WebId", p.getString("category")))))));
    }

    // ---- Content

    private JSONObject content(String espotId) throws JSONException {
        JSONObject espots = data.getJSONObject("espots");
        JSONArray keys = espots.names();
        for (int k = 0; espotId != null && k < keys.length(); k++) {
            String key = keys.getString(k);
            if (!espotId.toLowerCase(Locale.ROOT).matches(key.replace("*", "[^_]+"))) continue;
            JSONArray activities = new JSONArray();
            JSONArray productIds = espots.optJSONArray(key);
            for (int i = 0; productIds != null && i < productIds.length(); i++) {
                activities.put(o("baseMarketingSpotDataType", "CatalogEntry", "activityPriority", "0", "productPartNumber", productIds.getString(i)));
            }
            if (productIds == null) {
                activities.put(o("baseMarketingSpotDataType", "MarketingContent", "activityPriority", "0",
                        "attachmentAsset", a(o("attachmentAssetPath", WEB + "/espot/" + espotId.toLowerCase(Locale.ROOT) + ".html"))));
            }
            return o("isSuccessful", true, "MarketingSpotData", a(o("marketingSpotIdentifier", espotId, "baseMarketingSpotActivityData", activities)));
        }
        return error("getContent", 404, "9999", "", "Espot not found: " + espotId);
    }

    // ---- Location, Stock

    private JSONObject location(String query, int maxResults, int maxDistance, String unit, boolean fuzzy) throws JSONException {
        String q = query == null ? "" : query.trim();
        double[] origin = null;
        Matcher m = LAT_LNG.matcher(q);
        JSONArray stores = data.getJSONArray("stores");
        if (m.matches()) {
            origin = new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
        } else if (q.replace(" ", "").toUpperCase(Locale.ROOT).matches("[A-Z]{1,2}\\d.*")) {
            for (int i = 0; i < stores.length() && origin == null; i++) {
                JSONObject s = stores.getJSONObject(i);
                if (s.getString("postcode").replace(" ", "").startsWith(q.replace(" ", "").toUpperCase(Locale.ROOT))) {
                    origin = new double[]{s.getDouble("lat"), s.getDouble("lng")};
                }
            }
        } else {
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray towns = data.getJSONArray("towns");
            for (int i = 0; i < towns.length(); i++) {
                String name = towns.getJSONObject(i).getString("name");
                if (fuzzy ? name.toLowerCase(Locale.ROOT).startsWith(q.toLowerCase(Locale.ROOT)) && !q.isEmpty() : name.equalsIgnoreCase(q)) {
                    found.add(towns.getJSONObject(i));
                }
            }
            if (found.size() > 1) {
                JSONArray localities = new JSONArray();
                for (JSONObject t : found) {
                    localities.put(o("Name", t.getString("name"), "uri", WEB + "/locality/" + t.getString("name").replace(' ', '-'), "version", "1",
                            "Position", o("GeoLocation", o("latitude", String.valueOf(t.getDouble("lat")), "longitude", String.valueOf(t.getDouble("lng"))))));
                }
                return o("isSuccessful", true, "Location", o("Locality", localities));
            }
            if (found.size() == 1) origin = new double[]{found.get(0).getDouble("lat"), found.get(0).getDouble("lng")};
        }
        if (origin == null) return error("getLocation", 404, "9999", "", "Location not found: " + q);
        final String units = "km".equalsIgnoreCase(unit) ? "km" : "miles";
        final Map<JSONObject, Double> distances = new HashMap<JSONObject, Double>();
        List<JSONObject> near = new ArrayList<JSONObject>();
        for (int i = 0; i < stores.length(); i++) {
            JSONObject s = stores.getJSONObject(i);
            double d = miles(origin[0], origin[1], s.getDouble("lat"), s.getDouble("lng")) * (units.equals("km") ? 1.609344 : 1);
            if (d <= maxDistance) {
                distances.put(s, d);
                near.add(s);
            }
        }
        Collections.sort(near, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Double.compare(distances.get(x), distances.get(y));
            }
        });
        JSONArray list = new JSONArray();
        for (JSONObject s : near.subList(0, Math.min(near.size(), Math.max(1, maxResults)))) {
            JSONArray openings = new JSONArray();
            for (int d = 0; d < DAYS.length; d++) {
                String[] hours = s.getJSONArray("hours").getString(d).split("-");
                openings.put(o("day", DAYS[d], "from", hours[0], "to", hours[1]));
            }
            list.put(o("id", s.getString("id"), "Name", s.getString("name"), "type", "store", "brand", "store", "uri", WEB + "/store/" + s.getString("id"), "version", "1",
                    "Address", o("Line1", s.getString("line1"), "Line2", s.getString("line2"), "Town", s.getString("town"), "County", s.getString("county"),
                            "PostCode", s.getString("postcode"), "Country", "United Kingdom"),
                    "ContactDetails", o("Telephone", o("type", "landline", "value", s.getString("tel"))),
                    "Position", o("GeoLocation", o("latitude", String.valueOf(s.getDouble("lat")), "longitude", String.valueOf(s.getDouble("lng")))),
                    "OpeningHours", o("Opening", openings), "ServicesOffered", s.getJSONObject("services"),
                    "DistanceFromOrigin", o("value", Math.round(distances.get(s) * 100) / 100.0, "units", units)));
        }
        return o("isSuccessful", true, "Location", o("Store", list));
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    private JSONObject inventory(String productId, JSONArray storeIds) throws JSONException {
        JSONObject p = product(productId);
        if (p == null) return error("getInventory", 404, "9999", "", "Product not found: " + productId);
        JSONArray types = p.getJSONArray("options");
        JSONObject stock = p.optJSONObject("stock");
        JSONArray availability = new JSONArray();
        for (int i = 0; i < storeIds.length(); i++) {
            String store = String.valueOf(storeIds.get(i));
            int quantity = stock == null ? 0 : stock.optInt(store);
            String status = !has(types, "inStore") ? "not-offered" : stock == null || !stock.has(store) ? "not-this-store"
                    : quantity > 0 ? "available" : has(types, "inStoreOrderable") ? "order-in-store" : "out-of-stock";
            availability.put(o("Location", o("id", store), "Basket", o("ItemList", o("Item", a(o("id", p.getString("id"),
                    "Status", o("value", status), "isReservable", quantity > 0 && has(types, "inStoreReservable"),
                    "isOrderable", has(types, "inStoreOrderable"), "Quantity", o("available", quantity)))))));
        }
        return o("isSuccessful", true, "Stock", o("AvailabilityList", o("Availability", availability)));
    }

    // ---- Customer

    private boolean signedIn() throws JSONException {
        return customer != null && CURRENT.get(customer.getString("logonId").toLowerCase(Locale.ROOT)) == this;
    }

    private JSONObject doLogin(String logonId, String password) throws JSONException {
        JSONObject c = logonId == null ? null : CUSTOMERS.get(logonId.trim().toLowerCase(Locale.ROOT));
        if (c == null || !c.getString("password").equals(password)) {
            return error("doLogin", 400, "9999", "key:_ERR_LOGON_FAILED", "The e-mail address or password is wrong.");
        }
        if (c.optBoolean("passwordExpired")) return error("doLogin", 400, "9999", "key:_ERR_PASSWORD_EXPIRED", "Your password has expired.");
        return signIn(c, null);
    }

    private JSONObject rememberMe(String logonId, String token) throws JSONException {
        String owner = TOKENS.get(token);
        if (owner == null || !owner.equalsIgnoreCase(logonId)) {
            return error("doLogin", 400, "9999", "key:_ERR_LOGON_FAILED", "The remember-me token is not valid.");
        }
        return signIn(CUSTOMERS.get(owner), token);
    }

    private JSONObject register(JSONObject form) throws JSONException {
        String email = form.getJSONObject("ContactDetails").getJSONObject("Email").optString("value").trim().toLowerCase(Locale.ROOT);
        String password = form.getJSONObject("Password").optString("value");
        JSONObject name = form.getJSONObject("Name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.length() < 6 || name.optString("LastName").trim().isEmpty()) {
            return error("register", 400, "9999", "key:_ERR_INVALID_INPUT", "Please give a valid e-mail address, a last name and a password of at least 6 characters.");
        }
        if (CUSTOMERS.containsKey(email)) return error("register", 400, "9999", "key:_ERR_LOGONID_ALREDY_EXIST", "An account with this e-mail address exists.");
        JSONObject address = form.optJSONObject("AddressList") == null ? null : form.getJSONObject("AddressList").optJSONObject("Address");
        JSONObject c = o("id", String.valueOf(3000 + CUSTOMERS.size()), "logonId", email, "password", password, "title", name.optString("Salutation"),
                "firstName", name.optString("FirstName"), "lastName", name.optString("LastName"), "postCode", address == null ? "" : address.optString("PostCode"));
        CUSTOMERS.put(email, c);
        return signIn(c, null);
    }

    /** The session takes the customer's kept basket, with the guest basket added to it. */
    private JSONObject signIn(JSONObject c, String token) throws JSONException {
        String logonId = c.getString("logonId").toLowerCase(Locale.ROOT);
        Map<String, Integer> kept = BASKETS.get(logonId);
        if (kept == null) BASKETS.put(logonId, kept = new LinkedHashMap<String, Integer>());
        if (kept != basket) {
            for (Map.Entry<String, Integer> e : basket.entrySet()) {
                kept.put(e.getKey(), (kept.containsKey(e.getKey()) ? kept.get(e.getKey()) : 0) + e.getValue());
            }
        }
        basket = kept;
        customer = c;
        CURRENT.put(logonId, this);
        if (token == null) {
            token = new BigInteger(130, RANDOM).toString(32);
            TOKENS.put(token, logonId);
        }
        String id = c.getString("id");
        return o("isSuccessful", true, "realmObject", o("id", id, "userId", c.getString("logonId"), "webCookies", a(
                o("name", "WC_PERSISTENT", "value", token),
                o("name", "WC_USERACTIVITY_" + id, "value", id + "," + new BigInteger(64, RANDOM).toString(16)))));
    }

    private JSONObject details(String id) throws JSONException {
        if (!signedIn()) return error("getDetails", 401, "0002", "", "Not signed in");
        if (id == null || !(id.equals(customer.getString("id")) || id.equalsIgnoreCase(customer.getString("logonId")))) {
            return error("getDetails", 403, "9999", "", "Not this customer's details");
        }
        return o("isSuccessful", true, "Customer", o("id", customer.getString("id"), "logonId", customer.getString("logonId"),
                "Name", o("Salutation", customer.optString("title"), "FirstName", customer.optString("firstName"), "LastName", customer.optString("lastName")),
                "ContactDetails", o("Email", o("primary", customer.getString("logonId"))),
                "AddressList", o("Address", a(o("PostCode", customer.optString("postCode"))))));
    }

    /** Remember-me tokens stay valid: a soft logout is followed by a remember-me login. */
    private JSONObject logout() throws JSONException {
        if (signedIn()) CURRENT.remove(customer.getString("logonId").toLowerCase(Locale.ROOT));
        customer = null;
        basket = new LinkedHashMap<String, Integer>();
        return ok();
    }

    // ---- Data and JSON helpers

    static List<JSONObject> products() throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = data().getJSONArray("products");
        for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
        return list;
    }

    private static JSONObject product(String id) throws JSONException {
        for (JSONObject p : products()) if (p.getString("id").equalsIgnoreCase(id == null ? "" : id.trim())) return p;
        return null;
    }

    private static JSONObject category(String id) throws JSONException {
        JSONArray all = data.getJSONArray("categories");
        for (int i = 0; id != null && i < all.length(); i++) if (all.getJSONObject(i).getString("id").equalsIgnoreCase(id)) return all.getJSONObject(i);
        return null;
    }

    static String image(String productId) {
        return WEB + "/images/" + productId + ".jpg";
    }

    private static BigDecimal price(JSONObject p) {
        return new BigDecimal(p.optString("price", "0"));
    }

    private static int stockTotal(JSONObject p) throws JSONException {
        int total = 0;
        JSONObject stock = p.optJSONObject("stock");
        JSONArray stores = stock == null ? null : stock.names();
        for (int i = 0; stores != null && i < stores.length(); i++) total += stock.getInt(stores.getString(i));
        return total;
    }

    private static boolean has(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) if (value.equals(list.optString(i))) return true;
        return false;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String str(Object[] p, int i) {
        return i >= p.length || p[i] == null || p[i] == JSONObject.NULL ? null : String.valueOf(p[i]);
    }

    private static int num(Object[] p, int i, int fallback) {
        try {
            return (int) Double.parseDouble(str(p, i));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JSONObject obj(Object[] p, int i) throws JSONException {
        Object v = i < p.length ? p[i] : null;
        return v instanceof JSONObject ? (JSONObject) v : v instanceof String ? new JSONObject((String) v) : new JSONObject();
    }

    private static JSONArray arr(Object[] p, int i) throws JSONException {
        Object v = i < p.length ? p[i] : null;
        return v instanceof JSONArray ? (JSONArray) v : v instanceof String ? new JSONArray((String) v) : new JSONArray();
    }

    private static JSONObject ok() throws JSONException {
        return o("isSuccessful", true);
    }

    /** errors[3] and errors[6] are what ErrorCodes.json keys match (operation-statusCode-errors[3]-errors[6]); errors[0] is the message. */
    private static JSONObject error(String procedure, int status, String code, String key, String message) throws JSONException {
        return o("isSuccessful", false, "statusCode", status, "errors", a(message, procedure, String.valueOf(status), code, "", "", key));
    }

    static JSONObject o(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    static JSONArray a(Object... values) {
        JSONArray a = new JSONArray();
        for (Object v : values) a.put(v);
        return a;
    }
}
