// Stand-in for the CyberLink fork's std.av.server.object.item.UrlItemNode, not the real library:
// a media item given by URL, written out as DIDL-Lite metadata for SetAVTransportURI.
package org.cybergarage.upnp.std.av.server.object.item;

import org.cybergarage.xml.Attribute;
import org.cybergarage.xml.AttributeList;
import org.cybergarage.xml.XML;

public class UrlItemNode {
    private int id;
    private int parentId;
    private int restricted;
    private String title = "";
    private String upnpClass = "object.item";
    private String url;
    private String resourceUrl;
    private String protocolInfo;
    private AttributeList resourceAttributes;

    public void setID(int id) {
        this.id = id;
    }

    public void setParentID(int parentId) {
        this.parentId = parentId;
    }

    public void setRestricted(int restricted) {
        this.restricted = restricted;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUPnPClass(String upnpClass) {
        this.upnpClass = upnpClass;
    }

    public String getUPnPClass() {
        return upnpClass;
    }

    /**
     * The raw URL the renderer is told to play.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The res element of the metadata; url is written as given, so it must already be
     * XML-escaped.
     */
    public void setResource(String url, String protocolInfo, AttributeList attributes) {
        this.resourceUrl = url;
        this.protocolInfo = protocolInfo;
        this.resourceAttributes = attributes;
    }

    /**
     * The item as a DIDL-Lite document.
     */
    public String toDIDLLite() {
        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
                .append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        sb.append("<item id=\"").append(id).append("\" parentID=\"").append(parentId)
                .append("\" restricted=\"").append(restricted).append("\">");
        sb.append("<dc:title>").append(XML.escapeXMLChars(title != null ? title : "")).append("</dc:title>");
        sb.append("<upnp:class>").append(XML.escapeXMLChars(upnpClass)).append("</upnp:class>");
        if (resourceUrl != null) {
            sb.append("<res");
            if (protocolInfo != null) {
                sb.append(" protocolInfo=\"").append(XML.escapeXMLChars(protocolInfo)).append('"');
            }
            if (resourceAttributes != null) {
                for (int i = 0; i < resourceAttributes.size(); i++) {
                    Attribute attr = resourceAttributes.getAttribute(i);
                    sb.append(' ').append(attr.getName()).append("=\"")
                            .append(XML.escapeXMLChars(attr.getValue())).append('"');
                }
            }
            sb.append('>').append(resourceUrl).append("</res>");
        }
        sb.append("</item></DIDL-Lite>");
        return sb.toString();
    }
}
