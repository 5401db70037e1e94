// Stand-in for the forms platform (not its real code): one mapping element: copies a value from a source path ("parameter:x", "constant:x", "transport:x") to a target path.
package com.ibm.form.nitro.service.services;

import java.util.List;

public interface IServiceMappingElement {
	String getSourcePath();

	String getSourceFormat();

	ServiceMappingElementType getSourceType();

	String getTargetPath();

	String getTargetFormat();

	ServiceMappingElementType getTargetType();

	/**
	 * Mappings applied to each row of a list value.
	 */
	List<IServiceMappingElement> getChildren();
}
