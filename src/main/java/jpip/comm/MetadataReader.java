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

	private MetadataDocument reader;

	public MetadataReader(String mimeType, InputStream instream) {
		this.reader = MetadataMarshalling.open(mimeType, instream);
	}

	public void close() {
		try {
			this.reader.close();
		} catch (IOException e) {
		}

		this.reader = null;
	}

	public Iterable<NameValuePair> getStaticAttributes() throws MScopeMarshallingFormatException, IOException {
		MetadataSection mediaProperties = this.reader.getSection("StaticAttributes");
		if (mediaProperties != null) {
			return mediaProperties.getAttributes();
		}
		return new HashSet<NameValuePair>();
	}

	public Map<String, String> getMediaProperties()
			throws Exception {
		MetadataSection mediaProperties = this.reader.getSection("MediaProperties");
		Map<String, String> map = new HashMap<String, String>();
		if (mediaProperties != null) {
			for (NameValuePair attribute : mediaProperties.getAttributes()) {
				String name = attribute.getName();
				if (!"physicalSlideProperties".equals(name)) {
					map.put(name, attribute.getValue());
				}
			}
		}
		return map;
	}

	public Map<String, String> getProtocol() throws Exception {
		MetadataSection protocol = this.reader.getSection("Protocol");
		Map<String, String> props = new HashMap<String, String>();
		if (protocol != null) {
			for (NameValuePair attribute : protocol.getAttributes()) {
				props.put(attribute.getName(), attribute.getValue());
			}
		}
		return props;
	}

	public PhysicalSlide getPhysicalSlide() throws Exception {
		MetadataSection section = this.reader.getSection("MediaProperties");
		String mediaProperties = section != null ? section.getValue("physicalSlideProperties") : null;
		if (!MediaStrings.isEmpty(mediaProperties)) {
			PhysicalSlideDto slideDto = (PhysicalSlideDto) MediaSerializer.deserialize(mediaProperties);

			return new PhysicalSlideAdapter(slideDto);
		}

		return null;
	}

	public String getSlideDescription() throws Exception {
		MetadataSection mediaProperties = this.reader.getSection("MediaProperties");
		return mediaProperties != null ? mediaProperties.getValue("slideDescription") : null;
	}

	public String getManufacturer() throws Exception {
		MetadataSection staticAttributes = this.reader.getSection("StaticAttributes");
		return staticAttributes != null ? staticAttributes.getValue("Manufacturer") : null;
	}

	public String getFormat() throws Exception {
		MetadataSection staticAttributes = this.reader.getSection("StaticAttributes");
		return staticAttributes != null ? staticAttributes.getValue("Format") : null;
	}
}
