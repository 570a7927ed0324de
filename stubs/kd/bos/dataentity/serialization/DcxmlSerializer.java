// Stand-in for the platform's data-entity layer: writes objects of annotated metadata classes as XML and
// reads them back. An object is an element named by its type name (resolved through the binder) with one
// child element per property that is set; simple values may also be given as attributes. LocaleString values
// are plain text (the text of the binder's LCId) or, when full, one child element per language.
package kd.bos.dataentity.serialization;

import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class DcxmlSerializer extends DcSerializer {
    private static final String ITEM = "Item";
    private static final String KEY = "key";

    public DcxmlSerializer(DcBinder binder) {
        super(binder);
    }

    public DcxmlSerializer(Iterable<IDataEntityType> dts) {
        super(new ListDcxmlBinder(false, dts));
    }

    /** The XML text of the object; properties equal to those of base (when given) are left out. */
    public String serializeToString(Object entity, Object base) {
        Document doc = DocumentHelper.createDocument();
        doc.add(serializeToElement(entity, base));
        return doc.getRootElement().asXML();
    }

    private Element serializeToElement(Object entity, Object base) {
        IDataEntityType dt = getBinder().getDataEntityType(entity);
        if (base != null && !dt.getClrType().isInstance(base)) {
            base = null;
        }
        Element e = DocumentHelper.createElement(getBinder().bindToName(dt));
        for (IDataEntityProperty p : dt.getProperties()) {
            Object v = p.getValue(entity);
            if (p instanceof DataEntityType.SimpleProperty) {
                if (!skip((DataEntityType.SimpleProperty) p, v, base)) {
                    writeSimple(e.addElement(p.getName()), v);
                }
            } else if (p instanceof DataEntityType.ComplexProperty) {
                if (v != null) {
                    e.addElement(p.getName()).add(serializeToElement(v, null));
                }
            } else if (p instanceof DataEntityType.CollectionProperty && v != null) {
                writeCollection(e, (DataEntityType.CollectionProperty) p, v);
            }
        }
        return e;
    }

    private void writeSimple(Element e, Object v) {
        if (v instanceof ILocaleString && isLocaleValueFull()) {
            for (Map.Entry<String, String> item : ((ILocaleString) v).entrySet()) {
                if (item.getValue() != null) {
                    e.addElement(item.getKey()).setText(item.getValue());
                }
            }
            return;
        }
        Object jv = toJsonValue(v);
        if (jv instanceof Map || jv instanceof Collection) {
            try {
                e.setText(MAPPER.writeValueAsString(jv));
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex);
            }
        } else if (jv != null) {
            e.setText(jv.toString());
        }
    }

    private void writeCollection(Element parent, DataEntityType.CollectionProperty p, Object v) {
        List<Object[]> items = new ArrayList<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> en : ((Map<?, ?>) v).entrySet()) {
                items.add(new Object[] { en.getKey(), en.getValue() });
            }
        } else if (v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                items.add(new Object[] { null, Array.get(v, i) });
            }
        } else {
            for (Object item : (Iterable<?>) v) {
                items.add(new Object[] { null, item });
            }
        }
        if (items.isEmpty()) {
            return;
        }
        Element col = parent.addElement(p.getName());
        for (Object[] item : items) {
            Element ie;
            if (item[1] == null) {
                continue;
            }
            if (p.isSimpleItem()) {
                ie = col.addElement(ITEM);
                writeSimple(ie, item[1]);
            } else {
                ie = serializeToElement(item[1], null);
                col.add(ie);
            }
            if (item[0] != null) {
                ie.addAttribute(KEY, item[0].toString());
            }
        }
    }

    public Object deserializeFromString(String xml, Object entity) {
        try {
            return deserialize(DocumentHelper.parseText(xml), entity);
        } catch (DocumentException e) {
            throw new IllegalArgumentException("XML parsing failed: " + e.getMessage(), e);
        }
    }

    public Object deserialize(URL url, Object entity) {
        try {
            return deserialize(new SAXReader().read(url), entity);
        } catch (DocumentException e) {
            throw new IllegalArgumentException("XML parsing failed (" + url + "): " + e.getMessage(), e);
        }
    }

    public Object deserialize(Document doc, Object entity) {
        return deserialize(doc.getRootElement(), entity);
    }

    /** Reads the element; into the given object when not null, else into a new object of the type named. */
    private Object deserialize(Element root, Object entity) {
        return readObject(root, entity == null ? null : entity.getClass(), entity);
    }

    private Object readObject(Element e, Class<?> declared, Object existing) {
        IDataEntityType dt = resolveType(e.getName(), declared, existing);
        if (existing != null && !dt.getClrType().isInstance(existing)) {
            existing = null;
        }
        Object o = existing != null ? existing : dt.createInstance();
        beginInit(o);
        Set<String> read = new HashSet<>();
        for (Attribute a : e.attributes()) {
            IDataEntityProperty p = dt.getProperties().get(a.getName());
            if (p instanceof DataEntityType.SimpleProperty) {
                read.add(p.getName());
                setSimple(o, p, a.getValue());
            }
        }
        for (Element pe : e.elements()) {
            IDataEntityProperty p = dt.getProperties().get(pe.getName());
            if (p == null) {
                continue;
            }
            read.add(p.getName());
            if (p instanceof DataEntityType.SimpleProperty) {
                getBinder().readSimpleProperty((ISimpleProperty) p, pe, o);
            } else if (p instanceof DataEntityType.ComplexProperty) {
                DataEntityType.ComplexProperty cp = (DataEntityType.ComplexProperty) p;
                Object cur = cp.getSetter() == null ? cp.getValue(o) : null;
                List<Element> children = pe.elements();
                Object v = children.isEmpty() ? null : readObject(children.get(0), cp.getPropertyType(), cur);
                if (cp.getSetter() != null) {
                    cp.setValue(o, v);
                }
            } else if (p instanceof DataEntityType.CollectionProperty) {
                readCollection(o, (DataEntityType.CollectionProperty) p, pe);
            }
        }
        if (existing == null) {
            applyDefaults(o, dt, read);
        }
        endInit(o);
        return o;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void readCollection(Object o, DataEntityType.CollectionProperty p, Element pe) {
        Object col = p.isArray() ? null : p.getValue(o);
        boolean fresh = col == null;
        if (fresh) {
            col = p.isArray() ? new ArrayList<>() : p.createCollection();
        }
        IDataEntityType it = p.getItemType();
        for (Element ie : pe.elements()) {
            String key = ie.attributeValue(KEY);
            Object cur = null;
            if (col instanceof Map) {
                cur = ((Map) col).get(key);
            } else if (it != null && it.getPrimaryKey() != null) {
                Element pkElement = ie.element(it.getPrimaryKey().getName());
                String pk = pkElement != null ? pkElement.getTextTrim() : ie.attributeValue(it.getPrimaryKey().getName());
                cur = findByPk((Collection<?>) col, it, pk);
            }
            Object v = p.isSimpleItem() ? fromValue(ie.getText(), p.getItemClass()) : readObject(ie, p.getItemClass(), cur);
            if (col instanceof Map) {
                ((Map) col).put(key, v);
            } else if (cur == null) {
                ((Collection) col).add(v);
            }
        }
        if (p.isArray()) {
            List<?> list = (List<?>) col;
            Object arr = Array.newInstance(p.getPropertyType().getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++) {
                Array.set(arr, i, list.get(i));
            }
            p.setValue(o, arr);
        } else if (fresh && p.getSetter() != null) {
            p.setValue(o, col);
        }
    }

    /** The default reading of a simple property's element (see DcBinder.readSimpleProperty). */
    static void readSimpleElement(DcBinder binder, ISimpleProperty property, Element pe, Object entity) {
        DcxmlSerializer ser = new DcxmlSerializer(binder);
        Class<?> t = property.getPropertyType();
        boolean locale = t == LocaleString.class || t == ILocaleString.class;
        if (locale && !pe.elements().isEmpty()) {
            LocaleString ls = new LocaleString();
            for (Element l : pe.elements()) {
                ls.setItem(l.getName(), l.getText());
            }
            ser.setSimple(entity, property, ls);
        } else {
            ser.setSimple(entity, property, pe.getText());
        }
    }
}
