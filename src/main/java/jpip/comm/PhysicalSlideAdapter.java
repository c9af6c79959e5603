/*
 * Presents a PhysicalSlideDto as a PhysicalSlide by passing reads through; a missing name gives
 * null.
 */
package jpip.comm;

import com.aurora.mscope.imaging.slides.physical.PhysicalSlide;
import com.aurora.mscope.imaging.slides.physical.dto.PhysicalSlideDto;

class PhysicalSlideAdapter implements PhysicalSlide {
	private final PhysicalSlideDto dto;

	PhysicalSlideAdapter(PhysicalSlideDto dto) {
		this.dto = dto;
	}

	@Override
	public String getProperty(String name) {
		return this.dto.getProperty(name);
	}
}
