package kr.co.callalin.npaccount.resultset;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Base of the result classes: toString lists the public instance fields as name=value. */
public class NPClassInfo {
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(" {");
		for (Field field : getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			try {
				sb.append(' ').append(field.getName()).append('=').append(field.get(this));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return sb.append(" }").toString();
	}
}
