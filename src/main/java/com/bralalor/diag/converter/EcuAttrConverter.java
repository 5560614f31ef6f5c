/*
 * XStream converter that maps an EcuAttr to a single element. Line, RealName, DwRoutinePath and
 * RoutinePath become attributes, and the object's value becomes the element text. unmarshal
 * reverses exactly the same mapping.
 */
package com.bralalor.diag.converter;

import com.bralalor.diag.xmlbean.EcuAttr;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class EcuAttrConverter implements Converter {

	@Override
	public boolean canConvert(Class clazz) {
		// The match is on the exact class, so subclasses of EcuAttr are not claimed by this
		// converter.
		return clazz.equals(EcuAttr.class);
	}

	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context) {

		EcuAttr pos = (EcuAttr) value;

		writer.addAttribute("Line", pos.getLine());
		writer.addAttribute("RealName", pos.getRealName());
		writer.addAttribute("DwRoutinePath", pos.getDwRoutinePath());
		writer.addAttribute("RoutinePath", pos.getRoutinePath());
		writer.setValue(pos.getValue());
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		EcuAttr pos = new EcuAttr();
		// XStream's getAttribute returns null for an absent attribute, so a missing attribute
		// leaves the matching field null.
		pos.setLine(reader.getAttribute("Line"));
		pos.setRealName(reader.getAttribute("RealName"));
		pos.setDwRoutinePath(reader.getAttribute("DwRoutinePath"));
		pos.setRoutinePath(reader.getAttribute("RoutinePath"));
		pos.setValue(reader.getValue());
		return pos;
	}
}
