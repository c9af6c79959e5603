/*
 * Reads the StaticAttributes, MediaProperties and Protocol sections of a metadata document opened
 * from a MIME type and stream. A missing section gives an empty collection or null, not an error.
 * The physicalSlideProperties entry stays out of the media property map and is deserialized by
 * getPhysicalSlide instead. close drops the document, so every getter must be called before it.
 */
package jpip.comm;

import com.aurora.mscope.common.marshalling.MScopeMarshallingFormatException;
import com.aurora.mscope.common.marshalling.metadata.MetadataDocument;
import com.aurora.mscope.common.marshalling.metadata.MetadataMarshalling;
import com.aurora.mscope.common.marshalling.metadata.MetadataSection;
import com.aurora.mscope.common.media.MediaSerializer;
import com.aurora.mscope.common.media.MediaStrings;
import com.aurora.mscope.common.util.NameValuePair;
import com.aurora.mscope.imaging.slides.physical.PhysicalSlide;
import com.aurora.mscope.imaging.slides.physical.dto.PhysicalSlideDto;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MetadataReader {

	private MetadataDocument document;

	public MetadataReader(String mimeType, InputStream instream) {
		this.document = MetadataMarshalling.open(mimeType, instream);
	}

	public void close() {
		try {
			// An IOException while closing is ignored, and the document is set to null either way.
			this.document.close();
		} catch (IOException e) {
		}

		this.document = null;
	}

	public Iterable<NameValuePair> getStaticAttributes() throws MScopeMarshallingFormatException, IOException {
		MetadataSection staticAttributes = this.document.getSection("StaticAttributes");
		if (staticAttributes != null) {
			return staticAttributes.getAttributes();
		}
		return new HashSet<NameValuePair>();
	}

	public Map<String, String> getMediaProperties()
			throws Exception {
		MetadataSection mediaProperties = this.document.getSection("MediaProperties");
		Map<String, String> map = new HashMap<String, String>();
		if (mediaProperties != null) {
			for (NameValuePair attribute : mediaProperties.getAttributes()) {
				String name = attribute.getName();
				if (!"physicalSlideProperties".equals(name)) {
					// When an attribute name repeats, its last value is kept.
					map.put(name, attribute.getValue());
				}
			}
		}
		return map;
	}

	public Map<String, String> getProtocol() throws Exception {
		MetadataSection protocol = this.document.getSection("Protocol");
		Map<String, String> props = new HashMap<String, String>();
		if (protocol != null) {
			for (NameValuePair attribute : protocol.getAttributes()) {
				props.put(attribute.getName(), attribute.getValue());
			}
		}
		return props;
	}

	public PhysicalSlide getPhysicalSlide() throws Exception {
		String slideProperties = getValue("MediaProperties", "physicalSlideProperties");
		// When MediaStrings.isEmpty reports the value empty, this returns null, so callers must
		// handle a document without a slide.
		if (!MediaStrings.isEmpty(slideProperties)) {
			// The value must decode to a PhysicalSlideDto, or the cast throws ClassCastException.
			PhysicalSlideDto slideDto = (PhysicalSlideDto) MediaSerializer.deserialize(slideProperties);

			return new PhysicalSlideAdapter(slideDto);
		}

		return null;
	}

	public String getSlideDescription() throws Exception {
		return getValue("MediaProperties", "slideDescription");
	}

	public String getManufacturer() throws Exception {
		return getValue("StaticAttributes", "Manufacturer");
	}

	public String getFormat() throws Exception {
		return getValue("StaticAttributes", "Format");
	}

	private String getValue(String sectionName, String name) throws MScopeMarshallingFormatException, IOException {
		MetadataSection section = this.document.getSection(sectionName);
		// Returns null for a missing section, otherwise what the section gives for the name.
		return section != null ? section.getValue(name) : null;
	}
}
