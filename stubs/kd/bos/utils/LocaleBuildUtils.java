// Stand-in for the platform's locale-resource helper for XML catalogues: a plain SAX reader, and
// "${key}" variables of a document replaced from the classpath resource
// "<file name without .xml>_<lang>.properties" when one exists (none do: documents stay as read).
package kd.bos.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class LocaleBuildUtils {
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)}");

    public static SAXReader getSaxReader() {
        SAXReader reader = new SAXReader();
        reader.setEncoding("UTF-8");
        try {
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // the parser knows no such feature: leave it as it is
        }
        return reader;
    }

    public static void replaceLocaleVars(String fileName, Document document, String lang) {
        String base = fileName.endsWith(".xml") ? fileName.substring(0, fileName.length() - 4) : fileName;
        Properties res = new Properties();
        try (InputStream in = LocaleBuildUtils.class.getClassLoader().getResourceAsStream(base + "_" + lang + ".properties")) {
            if (in == null) {
                return;
            }
            res.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        replace(document.getRootElement(), res);
    }

    private static void replace(Element e, Properties res) {
        for (Attribute a : e.attributes()) {
            a.setValue(resolve(a.getValue(), res));
        }
        if (e.elements().isEmpty() && e.getText() != null) {
            e.setText(resolve(e.getText(), res));
        }
        for (Element child : e.elements()) {
            replace(child, res);
        }
    }

    private static String resolve(String text, Properties res) {
        Matcher m = VAR.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(res.getProperty(m.group(1), m.group(0))));
        }
        return m.appendTail(sb).toString();
    }
}
