/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.modules.vcard;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * A vcard-temp card; only its photo is kept. The photo value is kept as written: the app stores an
 * image URL in PHOTO/BINVAL with PHOTO/TYPE "URL".
 */
public class VCard {
	private String photoType;
	private String photoVal;

	public String getPhotoVal() {
		return photoVal;
	}

	public void setPhotoVal(String photoVal) {
		this.photoVal = photoVal;
	}

	public void setPhotoType(String photoType) {
		this.photoType = photoType;
	}

	/** &lt;vCard xmlns='vcard-temp'&gt;&lt;PHOTO&gt;&lt;TYPE/&gt;&lt;BINVAL/&gt;&lt;/PHOTO&gt;&lt;/vCard&gt; */
	public Element makeElement() throws XMLException {
		Element vcard = ElementFactory.create("vCard");
		vcard.setAttribute("xmlns", "vcard-temp");
		if (photoType != null || photoVal != null) {
			Element photo = vcard.addChild(ElementFactory.create("PHOTO"));
			if (photoType != null) {
				photo.addChild(ElementFactory.create("TYPE")).setValue(photoType);
			}
			if (photoVal != null) {
				photo.addChild(ElementFactory.create("BINVAL")).setValue(photoVal);
			}
		}
		return vcard;
	}

	static VCard fromElement(Element vcard) throws XMLException {
		VCard card = new VCard();
		Element photo = vcard.getFirstChild("PHOTO");
		if (photo != null) {
			Element type = photo.getFirstChild("TYPE");
			Element val = photo.getFirstChild("BINVAL");
			card.photoType = type == null ? null : type.getValue();
			card.photoVal = val == null ? null : val.getValue();
		}
		return card;
	}

	@Override
	public String toString() {
		return "VCard[photoType=" + photoType + ", photoVal=" + photoVal + "]";
	}
}
