/*
 * Part of the stand-in for the middleware and the admin portal (see StubServer): its catalogue,
 * read from the plain files under stubs/server/data on every request:
 *   brands/<client_short_name>/brand.properties                       a brand (SingleBrandSearchResult)
 *   brands/<brand>/destinations/<id>/destination.properties           a destination (SingleSearchResult)
 *   brands/<brand>/destinations/<id>/doctypes/<type id>.properties    its document types (SingleDocumentTypeResult)
 *   brands/<brand>/package/                                           the brand package (stylesheet and images)
 *   pages/<faq|terms|userguide>.html                                  the info pages
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

final class Catalogue {

    /** Keys the app reads as JSON booleans and numbers; every other value is a string. */
    private static final Set<String> BOOLEANS = Set.of("has_custom_field_on_summary", "is_custom_field_optional",
            "enable_gallery", "save_as_draft", "is_whitelist", "deletesentitem");
    private static final Set<String> NUMBERS = Set.of("stylesheet_version", "resource_bundle_version");

    /** One entry of the catalogue: the brand it belongs to, its folder and its fields. */
    record Entry(String brand, File dir, Map<String, Object> fields) {

        String get(String key) {
            Object value = fields.get(key);
            return value == null ? null : value.toString();
        }
    }

    private final File dir;

    Catalogue(File dir) {
        this.dir = dir;
    }

    List<Entry> brands() {
        List<Entry> brands = new ArrayList<Entry>();
        for (File brandDir : folders(new File(dir, "brands"))) {
            Map<String, Object> fields = read(new File(brandDir, "brand.properties"));
            fields.put("client_short_name", brandDir.getName());
            brands.add(new Entry(brandDir.getName(), brandDir, fields));
        }
        return brands;
    }

    /** The brand with this short name (case ignored), or null. */
    Entry brand(String shortName) {
        for (Entry brand : brands()) {
            if (brand.brand().equalsIgnoreCase(shortName)) {
                return brand;
            }
        }
        return null;
    }

    List<Entry> destinations(Entry brand) {
        List<Entry> destinations = new ArrayList<Entry>();
        for (File destinationDir : folders(new File(brand.dir(), "destinations"))) {
            Map<String, Object> fields = read(new File(destinationDir, "destination.properties"));
            fields.put("id", destinationDir.getName());
            destinations.add(new Entry(brand.brand(), destinationDir, fields));
        }
        return destinations;
    }

    List<Entry> allDestinations() {
        List<Entry> destinations = new ArrayList<Entry>();
        for (Entry brand : brands()) {
            destinations.addAll(destinations(brand));
        }
        return destinations;
    }

    /** The destination whose id or recipient_id is this one, in any brand, or null. */
    Entry destination(String id) {
        for (Entry destination : allDestinations()) {
            if (destination.get("id").equals(id) || id.equals(destination.get("recipient_id"))) {
                return destination;
            }
        }
        return null;
    }

    List<Entry> documentTypes(Entry destination) {
        List<Entry> types = new ArrayList<Entry>();
        File[] files = new File(destination.dir(), "doctypes").listFiles((d, name) -> name.endsWith(".properties"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                Map<String, Object> fields = read(file);
                fields.put("id", file.getName().substring(0, file.getName().length() - ".properties".length()));
                types.add(new Entry(destination.brand(), destination.dir(), fields));
            }
        }
        return types;
    }

    /** The destination's document type with this id, or null. */
    Entry documentType(Entry destination, String typeId) {
        for (Entry type : documentTypes(destination)) {
            if (type.get("id").equals(typeId)) {
                return type;
            }
        }
        return null;
    }

    File packageDir(Entry brand) {
        return new File(brand.dir(), "package");
    }

    File page(String name) {
        return new File(new File(dir, "pages"), name + ".html");
    }

    private static List<File> folders(File parent) {
        File[] folders = parent.listFiles(File::isDirectory);
        if (folders == null) {
            return new ArrayList<File>();
        }
        Arrays.sort(folders);
        return Arrays.asList(folders);
    }

    private static Map<String, Object> read(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>((Map) properties).entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            fields.put(key, BOOLEANS.contains(key) ? (Object) Boolean.valueOf(value)
                    : NUMBERS.contains(key) ? (Object) Integer.valueOf(value) : value);
        }
        return fields;
    }
}
