package com.telrazo.bookshelf.model.analyzeRule;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrazo.bookshelf.b.AppPaths;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.SimpleBindings;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Applies the rules of a book source to one fetched page (or to one item of a list on it). Scripts
 * of the rules see an instance as {@code java}.
 * <p>
 * <b>The rule fields of BookSourceBean</b> (an empty field is skipped unless said otherwise):
 * <ul>
 * <li>{@code ruleSearchUrl}: the search page, a URL template: {@code searchKey} is replaced by the
 * URL-encoded keyword, {@code searchPage} by the page number (from 1). Without {@code searchPage}
 * there is only page 1 (a later page throws {@link NoNextPageException}).</li>
 * <li>{@code ruleFindUrl}: the find kinds, {@code name::url} pairs separated by {@code &&} or new
 * lines, or {@code <js>...</js>} whose value is such a text (read by FindKindCache and the
 * book-source screen). A kind url is a URL template with {@code searchPage} like the search URL;
 * it is absolute or starts with {@code /}, so that a search given it reads it as a find page.</li>
 * <li>{@code ruleSearchList}: a list rule selecting the books of a search or find page; on each of
 * them: {@code ruleSearchName}, {@code ruleSearchAuthor}, {@code ruleSearchKind},
 * {@code ruleSearchLastChapter}, {@code ruleSearchIntroduce}, {@code ruleSearchCoverUrl} and
 * {@code ruleSearchNoteUrl} (the book page; an item without a name or a book page is dropped).</li>
 * <li>On the book page: {@code ruleBookName}, {@code ruleBookAuthor}, {@code ruleCoverUrl},
 * {@code ruleIntroduce} (empty or no match: the value found by the search stays), and
 * {@code ruleChapterUrl}, the page of the chapter list (empty: the book page itself).</li>
 * <li>{@code ruleChapterList}: a list rule selecting the chapters on that page; on each of them:
 * {@code ruleChapterName} and {@code ruleContentUrl} (the chapter page). Empty: the book is one
 * chapter, its chapter-list page.</li>
 * <li>{@code ruleBookContent}, on a chapter page: for TEXT the text (lines); for CARTOON the image
 * URLs, one a line; for VIDEO and LIVE the media URL; for WEB the URL of the page to show. Empty:
 * the chapter page's own URL.</li>
 * </ul>
 * URLs that the rules give (search and kind URLs, book, cover, chapter and content URLs, and the
 * lines of a non-TEXT content) may be relative: they are resolved against the page they come from
 * (search and kind URLs against bookSourceUrl).
 * <p>
 * <b>One rule</b>: a page whose body starts with "{" or "[" is JSON, any other is HTML.
 * <ul>
 * <li>HTML: {@code selector} or {@code selector@what}: a jsoup CSS selector (empty: the element
 * itself), and what to take from each match: {@code text} (the default), {@code ownText},
 * {@code textNodes} (the text with its line breaks), {@code html}, or an attribute name
 * ({@code href}, {@code src}, ...). A list rule is a selector alone.</li>
 * <li>JSON: a path from {@code $}: {@code .key}, {@code [n]} (an index) and {@code [*]} (every
 * element), e.g. {@code $.books[*]} or {@code $.info.name}. An array at the end of the path counts
 * as its elements.</li>
 * <li>Script: {@code <js>code</js>} or {@code @js:code}, alone or after one of the above. The code
 * sees {@code result} (the value of the part before it, or the page body when alone),
 * {@code baseUrl} (the page URL), {@code book} (the book, or null) and {@code java} (this object:
 * {@link #ajax(String)}, {@link #getString(String)}). Its value is the rule's value; a script array
 * gives one value per element.</li>
 * </ul>
 * A rule with several values gives them one a line where one text is wanted.
 */
public class AnalyzeRule {
    private static final Pattern WHAT = Pattern.compile("[\\w:-]+");
    private static final String JS_TAG_START = "<js>";
    private static final String JS_TAG_END = "</js>";
    private static final String JS_PREFIX = "@js:";

    private static OkHttpClient httpClient;

    private final Object book;
    /** The page body, or the item's own text for an item of a list. */
    private String body;
    /** An HTML element (a Document for a page), a JsonElement, or null before setContent. */
    private Object content;
    private String baseUrl;

    /**
     * @param book the book the rules run for (exposed to scripts as {@code book}), or null
     */
    public AnalyzeRule(Object book) {
        this.book = book;
    }

    /**
     * Sets the page the rules apply to: its body (HTML or JSON) and its URL.
     */
    public AnalyzeRule setContent(String body, String baseUrl) {
        this.body = body == null ? "" : body;
        this.baseUrl = baseUrl;
        String trimmed = this.body.trim();
        Object parsed = null;
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                parsed = JsonParser.parseString(trimmed);
            } catch (RuntimeException e) {
                parsed = null;
            }
        }
        this.content = parsed != null ? parsed : Jsoup.parse(this.body, baseUrl == null ? "" : baseUrl);
        return this;
    }

    private AnalyzeRule item(Object itemContent) {
        AnalyzeRule rule = new AnalyzeRule(book);
        rule.content = itemContent;
        rule.baseUrl = baseUrl;
        rule.body = itemContent instanceof Element ? ((Element) itemContent).outerHtml() : stringOf(itemContent);
        return rule;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The items a list rule selects, each ready for the item rules.
     */
    public List<AnalyzeRule> getElements(String rule) throws Exception {
        List<AnalyzeRule> items = new ArrayList<>();
        if (TextUtils.isEmpty(rule)) {
            return items;
        }
        for (Object o : select(rule)) {
            items.add(item(o));
        }
        return items;
    }

    /**
     * The values of a rule, one a line, trimmed; "" when the rule is empty or nothing matches.
     */
    public String getString(String rule) throws Exception {
        if (TextUtils.isEmpty(rule)) {
            return "";
        }
        return TextUtils.join("\n", getStringList(rule)).trim();
    }

    /**
     * The non-empty values of a rule.
     */
    public List<String> getStringList(String rule) throws Exception {
        List<String> values = new ArrayList<>();
        if (TextUtils.isEmpty(rule)) {
            return values;
        }
        String js = null;
        String part = rule;
        int start = rule.indexOf(JS_TAG_START);
        if (start >= 0) {
            int end = rule.lastIndexOf(JS_TAG_END);
            js = rule.substring(start + JS_TAG_START.length(), end > start ? end : rule.length());
            part = rule.substring(0, start);
        } else if (rule.contains(JS_PREFIX)) {
            start = rule.indexOf(JS_PREFIX);
            js = rule.substring(start + JS_PREFIX.length());
            part = rule.substring(0, start);
        }
        part = part.trim();
        List<String> found;
        if (part.isEmpty()) {
            found = Collections.singletonList(body);
        } else {
            found = new ArrayList<>();
            for (Object o : selectValues(part)) {
                found.add(o instanceof String ? (String) o : stringOf(o));
            }
        }
        if (js != null) {
            Object result = evalJS(js, found.size() == 1 ? found.get(0) : TextUtils.join("\n", found));
            found = new ArrayList<>();
            if (result instanceof List) {
                for (Object o : (List<?>) result) {
                    found.add(stringOf(o));
                }
            } else if (result != null) {
                found.add(stringOf(result));
            }
        }
        for (String s : found) {
            if (s != null && !s.trim().isEmpty()) {
                values.add(s.trim());
            }
        }
        return values;
    }

    /**
     * Fetches a URL (GET) and gives its body; for scripts. Relative URLs are resolved against the
     * page URL.
     */
    public String ajax(String url) throws IOException {
        return fetch(resolveUrl(baseUrl, url));
    }

    /**
     * Runs a script with result, baseUrl, book and java bound.
     */
    public Object evalJS(String js, Object result) throws Exception {
        ScriptEngine engine = AppPaths.SCRIPT_ENGINE;
        if (engine == null) {
            throw new IllegalStateException("No script engine for the rule: " + js);
        }
        SimpleBindings bindings = new SimpleBindings();
        bindings.put("java", this);
        bindings.put("result", result);
        bindings.put("baseUrl", baseUrl);
        bindings.put("book", book);
        return engine.eval(js, bindings);
    }

    /** The list items: elements, JSON values. */
    private List<Object> select(String rule) {
        List<Object> items = new ArrayList<>();
        if (content instanceof JsonElement) {
            for (JsonElement e : jsonPath((JsonElement) content, rule.trim())) {
                if (e.isJsonArray()) {
                    for (JsonElement child : e.getAsJsonArray()) {
                        items.add(child);
                    }
                } else {
                    items.add(e);
                }
            }
        } else if (content instanceof Element) {
            items.addAll(((Element) content).select(rule.trim()));
        }
        return items;
    }

    /** The values of a rule without its script: strings from HTML, JSON values. */
    private List<Object> selectValues(String rule) {
        if (content instanceof JsonElement) {
            return select(rule);
        }
        List<Object> values = new ArrayList<>();
        if (!(content instanceof Element)) {
            return values;
        }
        String selector = rule;
        String what = "text";
        int at = rule.lastIndexOf('@');
        if (at >= 0 && WHAT.matcher(rule.substring(at + 1)).matches()) {
            selector = rule.substring(0, at).trim();
            what = rule.substring(at + 1);
        }
        Element element = (Element) content;
        List<Element> matches = selector.isEmpty() ? Collections.singletonList(element) : element.select(selector);
        for (Element match : matches) {
            values.add(extract(match, what));
        }
        return values;
    }

    private static String extract(Element element, String what) {
        switch (what) {
            case "text":
                return element.text();
            case "ownText":
                return element.ownText();
            case "html":
                return element.html();
            case "textNodes":
                return textWithLines(element);
            default:
                return element.attr(what);
        }
    }

    /** The text of an element with a line for each <br>, paragraph and block. */
    private static String textWithLines(Element element) {
        Element copy = element.clone();
        for (Element br : copy.select("br")) {
            br.after(new TextNode("\n"));
        }
        for (Element block : copy.select("p, div, li, h1, h2, h3, h4, h5, h6")) {
            block.before(new TextNode("\n"));
            block.after(new TextNode("\n"));
        }
        List<String> lines = new ArrayList<>();
        for (String line : copy.wholeText().split("\n")) {
            String t = line.replace('\u00a0', ' ').trim();
            if (!t.isEmpty()) {
                lines.add(t);
            }
        }
        return TextUtils.join("\n", lines);
    }

    /**
     * A small JSON path: $ then .key, [n] and [*] steps.
     */
    static List<JsonElement> jsonPath(JsonElement root, String path) {
        List<JsonElement> current = new ArrayList<>();
        if (!path.startsWith("$")) {
            return current;
        }
        current.add(root);
        int i = 1;
        while (i < path.length() && !current.isEmpty()) {
            char c = path.charAt(i);
            List<JsonElement> next = new ArrayList<>();
            if (c == '.') {
                int end = i + 1;
                while (end < path.length() && path.charAt(end) != '.' && path.charAt(end) != '[') {
                    end++;
                }
                String key = path.substring(i + 1, end);
                for (JsonElement e : current) {
                    if ("*".equals(key)) {
                        addChildren(e, next);
                    } else if (e.isJsonObject() && ((JsonObject) e).has(key)) {
                        next.add(((JsonObject) e).get(key));
                    }
                }
                i = end;
            } else if (c == '[') {
                int end = path.indexOf(']', i);
                if (end < 0) {
                    return new ArrayList<>();
                }
                String index = path.substring(i + 1, end).trim();
                for (JsonElement e : current) {
                    if ("*".equals(index)) {
                        addChildren(e, next);
                    } else if (e.isJsonArray()) {
                        JsonArray array = e.getAsJsonArray();
                        int n = Integer.parseInt(index);
                        if (n < 0) {
                            n += array.size();
                        }
                        if (n >= 0 && n < array.size()) {
                            next.add(array.get(n));
                        }
                    } else if (e.isJsonObject()) {
                        String key = index.replaceAll("^['\"]|['\"]$", "");
                        if (((JsonObject) e).has(key)) {
                            next.add(((JsonObject) e).get(key));
                        }
                    }
                }
                i = end + 1;
            } else {
                return new ArrayList<>();
            }
            current = next;
        }
        List<JsonElement> result = new ArrayList<>();
        for (JsonElement e : current) {
            if (e != null && !e.isJsonNull()) {
                result.add(e);
            }
        }
        return result;
    }

    private static void addChildren(JsonElement e, List<JsonElement> out) {
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                out.add(child);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                out.add(entry.getValue());
            }
        }
    }

    private static String stringOf(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof JsonElement) {
            JsonElement e = (JsonElement) o;
            if (e.isJsonPrimitive()) {
                return e.getAsString();
            }
            if (e.isJsonArray()) {
                List<String> parts = new ArrayList<>();
                for (JsonElement child : e.getAsJsonArray()) {
                    parts.add(stringOf(child));
                }
                return TextUtils.join("\n", parts);
            }
            return e.isJsonNull() ? "" : e.toString();
        }
        if (o instanceof Element) {
            return ((Element) o).text();
        }
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && !((Double) o).isInfinite()) {
            return String.valueOf(((Double) o).longValue());
        }
        return String.valueOf(o);
    }

    /**
     * A URL as given (absolute), or resolved against base; "" for an empty one.
     */
    public static String resolveUrl(String base, String url) {
        if (url == null || url.trim().isEmpty()) {
            return "";
        }
        url = url.trim();
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        try {
            return new java.net.URL(new java.net.URL(base), url).toString();
        } catch (java.net.MalformedURLException e) {
            return url;
        }
    }

    /**
     * GETs a page of a book source and gives its body; an HTTP error status is an IOException.
     */
    public static String fetch(String url) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : RequestHeaders.getHeaderMap(null).entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        try (Response response = getHttpClient().newCall(request.build()).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return responseBody.string();
        }
    }

    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }
}
