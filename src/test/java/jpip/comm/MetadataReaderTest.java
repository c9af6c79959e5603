/*
 * Tests MetadataReader over XML built in memory. It checks how the three named sections are read
 * into ordered pairs or maps, the convenience getters, and the slide object decoded from a Base64
 * attribute. It also checks that an unsupported mime type fails on first read rather than on
 * construction, and that missing sections read as empty. Finally, it checks that an external DTD's
 * entity text does not reach values and that a serialized class outside the allowed set is
 * refused.
 */
package jpip.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.aurora.mscope.common.marshalling.MScopeMarshallingFormatException;
import com.aurora.mscope.common.util.NameValuePair;
import com.aurora.mscope.imaging.slides.physical.dto.PhysicalSlideDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class MetadataReaderTest {

	@Test
	public void readsXmlDocument() throws Exception {
		PhysicalSlideDto dto = new PhysicalSlideDto();
		dto.setProperty("barcode", "B-42");
		// The document has StaticAttributes, MediaProperties and Protocol sections;
		// physicalSlideProperties holds a serialized PhysicalSlideDto.
		MetadataReader reader = open("text/xml", "<metadata><section name='StaticAttributes'>"
				+ "<attribute name='Manufacturer' value='Aurora'/><attribute name='Format' value='JP2'/></section>"
				+ "<section name='MediaProperties'><attribute name='slideDescription' value='Liver'/>"
				+ "<attribute name='physicalSlideProperties' value='" + serialized(dto)
				+ "'/></section><section name='Protocol'><attribute name='stain' value='HE'/></section></metadata>");
		Iterator<NameValuePair> attributes = reader.getStaticAttributes().iterator();
		assertEquals("Manufacturer", attributes.next().getName());
		assertEquals("JP2", attributes.next().getValue());
		// getMediaProperties leaves out physicalSlideProperties, which getPhysicalSlide decodes
		// separately.
		assertEquals(Map.of("slideDescription", "Liver"), reader.getMediaProperties());
		assertEquals(Map.of("stain", "HE"), reader.getProtocol());
		assertEquals("Liver", reader.getSlideDescription());
		assertEquals("Aurora", reader.getManufacturer());
		assertEquals("JP2", reader.getFormat());
		assertEquals("B-42", reader.getPhysicalSlide().getProperty("barcode"));
		reader.close();
	}

	@Test
	public void unknownFormatFailsWhenReadAndMissingSectionsAreEmpty() throws Exception {
		// The method reference builds the reader right away, so construction succeeds and the
		// error comes from getStaticAttributes.
		assertThrows(MScopeMarshallingFormatException.class, open("application/json", "{}")::getStaticAttributes);
		MetadataReader reader = open("text/xml", "<metadata/>");
		assertFalse(reader.getStaticAttributes().iterator().hasNext());
		assertTrue(reader.getProtocol().isEmpty());
	}

	@Test
	public void refusesExternalEntitiesAndForeignClasses() throws Exception {
		Path dtd = Files.createTempFile("metadata", ".dtd");
		dtd.toFile().deleteOnExit();
		// The DTD is a real local file, so resolving its entity would need an external DTD load.
		Files.write(dtd, "<!ENTITY stain 'from a local file'>".getBytes());
		MetadataReader reader = open("text/xml", "<!DOCTYPE metadata SYSTEM '" + dtd.toUri() + "'><metadata>"
				+ "<section name='Protocol'><attribute name='stain' value='&stain;'/></section></metadata>");
		assertFalse(reader.getProtocol().containsValue("from a local file"));
		reader = open("text/xml", "<metadata><section name='MediaProperties'><attribute name='physicalSlideProperties' value='"
				+ serialized(new File("slide")) + "'/></section></metadata>");
		// java.io.File is not an allowed class, so decoding fails with InvalidClassException.
		assertThrows(InvalidClassException.class, reader::getPhysicalSlide);
	}

	/**
	 * Java serialization followed by Base64, the form from which the reader's physical slide value
	 * is decoded.
	 */
	private static String serialized(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	private static MetadataReader open(String mimeType, String text) {
		return new MetadataReader(mimeType, new ByteArrayInputStream(text.getBytes()));
	}
}
