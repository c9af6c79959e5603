/*
 * Wraps a metadata stream and its MIME type, and parses them into named sections through
 * MetadataMarshalling.read on the first getSection call only. Later calls reuse that map. The
 * stream is read at that point, so the first getSection must come before close.
 */
package com.aurora.mscope.common.marshalling.metadata;

import com.aurora.mscope.common.marshalling.MScopeMarshallingFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class MetadataDocument {
	private final String mimeType;

	private final InputStream stream;

	private Map<String, MetadataSection> sections;

	MetadataDocument(String mimeType, InputStream stream) {
		this.mimeType = mimeType;
		this.stream = stream;
	}

	public MetadataSection getSection(String name) throws MScopeMarshallingFormatException, IOException {
		if (this.sections == null) {
			this.sections = MetadataMarshalling.read(this.mimeType, this.stream);
		}
		// An unknown section name gives null.
		return this.sections.get(name);
	}

	public void close() throws IOException {
		this.stream.close();
	}
}
