/*
 * Part of the stand-in for the middleware (see StubServer): the api/v2.0 requests MMURLBuilder
 * builds (brand, destination and document-type searches, jobs through Jobs) and the FAQ, terms
 * and user-guide pages at <base>/faq, /terms, /userguide?clientname=<brand>.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Catalogue.Entry;
import stubserver.StubServer.Reply;

final class Middleware implements HttpHandler {

    private static final String API = "/api/v2.0";

    private final Catalogue catalogue;
    private final Jobs jobs;

    Middleware(Catalogue catalogue, Jobs jobs) {
        this.catalogue = catalogue;
        this.jobs = jobs;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (RuntimeException e) {
            reply = StubServer.error(500, String.valueOf(e));
        }
        StubServer.send(exchange, reply);
    }

    private Reply answer(HttpExchange exchange) throws IOException {
        String path = StubServer.path(exchange);
        Map<String, String> query = StubServer.form(exchange.getRequestURI().getRawQuery());
        boolean post = exchange.getRequestMethod().equals("POST");
        switch (path) {
        case API + "/searchclient":
            return searchBrands(query.get("search_query"), "client_short_name", Integer.MAX_VALUE);
        case API + "/searchclientname":
            return searchBrands(query.get("search_query"), "client_name",
                    StubServer.absent(query.get("limit")) ? Integer.MAX_VALUE : Integer.parseInt(query.get("limit")));
        case API + "/search":
            return searchDestinations(query.get("search_query"), query.get("client_name"));
        case API + "/destination":
            return destinationsOfBrand(query.get("client_name"));
        case API + "/document-options":
            return documentTypes(query.get("recipient_id"));
        case API + "/recipient-doc-detail":
            return recipientDocumentDetails(query.get("short_name"), query.get("destination_id"), query.get("doc_type_id"));
        case API:
            // getDetailsURL: "?recipient_id=4&document_type=7/" (the builder puts a slash after the query)
            return recipientDocumentDetail(query.get("recipient_id"), strip(query.get("document_type")));
        case API + "/mainjob":
            return jobs.createMainJob(query.get("recipient_id"));
        case API + "/jobint":
            return post ? jobs.createJob(formOf(exchange), true) : jobs.status(query.get("job_id"), query.get("mainjob_id"));
        case API + "/job":
            return post ? jobs.createJob(formOf(exchange), false) : jobs.status(query.get("job_id"), query.get("mainjob_id"));
        case API + "/imageint":
            return jobs.upload(exchange.getRequestHeaders().getFirst("Content-Type"), StubServer.body(exchange));
        case API + "/jobcomplete":
            return jobs.complete(formOf(exchange));
        case "/faq":
        case "/terms":
        case "/userguide":
            return page(path.substring(1), query.get("clientname"));
        default:
            return StubServer.error(404, "no such request: " + exchange.getRequestMethod() + " " + path);
        }
    }

    /** Brands whose field contains the query, case ignored; an empty query finds none. */
    private Reply searchBrands(String term, String field, int limit) {
        List<Object> found = new ArrayList<Object>();
        for (Entry brand : catalogue.brands()) {
            if (found.size() < limit && contains(brand.get(field), term)) {
                found.add(brand.fields());
            }
        }
        return StubServer.result(200, found);
    }

    /** Destinations whose names, address or whitelist e-mail contain the query, of the brand when one is named. */
    private Reply searchDestinations(String term, String brandName) {
        List<Entry> scope;
        if (StubServer.absent(brandName)) {
            scope = catalogue.allDestinations();
        } else {
            Entry brand = catalogue.brand(brandName);
            if (brand == null) {
                return StubServer.error(404, "unknown brand " + brandName);
            }
            scope = catalogue.destinations(brand);
        }
        List<Object> found = new ArrayList<Object>();
        for (Entry destination : scope) {
            if (contains(destination.get("friendly_name_1"), term) || contains(destination.get("friendly_name_2"), term)
                    || contains(destination.get("physical_address"), term) || contains(destination.get("whitelist_email"), term)) {
                found.add(destination.fields());
            }
        }
        return StubServer.result(200, found);
    }

    private Reply destinationsOfBrand(String brandName) {
        Entry brand = StubServer.absent(brandName) ? null : catalogue.brand(brandName);
        if (brand == null) {
            return StubServer.error(404, "unknown brand " + brandName);
        }
        return StubServer.result(200, fieldsOf(catalogue.destinations(brand)));
    }

    private Reply documentTypes(String destinationId) {
        Entry destination = StubServer.absent(destinationId) ? null : catalogue.destination(destinationId);
        if (destination == null) {
            return StubServer.error(404, "unknown destination " + destinationId);
        }
        return StubServer.result(200, fieldsOf(catalogue.documentTypes(destination)));
    }

    /** The destination with the listed document types, in the order asked (the job link). */
    private Reply recipientDocumentDetails(String brandName, String destinationId, String typeIds) {
        Entry destination = StubServer.absent(destinationId) ? null : catalogue.destination(destinationId);
        if (destination == null || (!StubServer.absent(brandName) && !destination.brand().equalsIgnoreCase(brandName))) {
            return StubServer.error(404, "unknown destination " + destinationId + " for brand " + brandName);
        }
        List<Object> types = new ArrayList<Object>();
        for (String typeId : String.valueOf(typeIds).split(",")) {
            Entry type = catalogue.documentType(destination, typeId.trim());
            if (type == null) {
                return StubServer.error(404, "unknown document type " + typeId + " for destination " + destinationId);
            }
            types.add(type.fields());
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("recipient", destination.fields());
        result.put("document_type", types);
        return StubServer.result(200, result);
    }

    private Reply recipientDocumentDetail(String destinationId, String typeId) {
        Entry destination = StubServer.absent(destinationId) ? null : catalogue.destination(destinationId);
        Entry type = destination == null ? null : catalogue.documentType(destination, typeId);
        if (type == null) {
            return StubServer.error(404, "unknown destination " + destinationId + " or document type " + typeId);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("recipient", destination.fields());
        result.put("document_type", type.fields());
        return StubServer.result(200, result);
    }

    /** The page, with the brand's name in place of ${client_name}. */
    private Reply page(String name, String brandName) throws IOException {
        Entry brand = StubServer.absent(brandName) ? null : catalogue.brand(brandName);
        if (brand == null) {
            return Reply.text(404, "text/html; charset=utf-8", "<html><body>Unknown brand</body></html>");
        }
        String html = new String(Files.readAllBytes(catalogue.page(name).toPath()), StandardCharsets.UTF_8);
        return Reply.text(200, "text/html; charset=utf-8", html.replace("${client_name}", brand.get("client_name")));
    }

    private static Map<String, String> formOf(HttpExchange exchange) throws IOException {
        return StubServer.form(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
    }

    private static List<Object> fieldsOf(List<Entry> entries) {
        List<Object> fields = new ArrayList<Object>();
        for (Entry entry : entries) {
            fields.add(entry.fields());
        }
        return fields;
    }

    private static boolean contains(String text, String term) {
        return text != null && term != null && !term.trim().isEmpty()
                && text.toLowerCase(Locale.ROOT).contains(term.trim().toLowerCase(Locale.ROOT));
    }

    private static String strip(String value) {
        return value != null && value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
    }
}
