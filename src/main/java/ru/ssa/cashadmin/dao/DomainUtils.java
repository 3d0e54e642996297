package ru.ssa.cashadmin.dao;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Id;

/**
 * Reflection helpers over entity fields.
 */
public class DomainUtils {

	/**
	 * Names of the fields of clazz that carry the annotation, in declaration order; with inherited,
	 * the fields of its superclasses follow.
	 */
	public static List<String> getAnnotationField(Class<?> clazz, Class<? extends Annotation> annotation, boolean inherited){
		List<String> names = new ArrayList<String>();
		for(Field field : getFields(clazz, inherited)){
			if(field.isAnnotationPresent(annotation)){
				names.add(field.getName());
			}
		}
		return names;
	}

	/**
	 * Name of the field marked with Id in the class or a superclass, or null when there is none.
	 */
	public static String getIdColum(Class<?> clazz){
		List<String> ids = getAnnotationField(clazz, Id.class, true);
		return ids.isEmpty() ? null : ids.get(0);
	}

	/**
	 * Sets the named field on the target, private or declared in a superclass. A field that is not
	 * there throws IllegalArgumentException.
	 */
	public static void setFieldValue(String fieldName, Object target, Object value) throws IllegalAccessException{
		for(Field field : getFields(target.getClass(), true)){
			if(field.getName().equals(fieldName)){
				field.setAccessible(true);
				field.set(target, value);
				return;
			}
		}
		throw new IllegalArgumentException("No field " + fieldName + " in " + target.getClass().getName());
	}

	private static List<Field> getFields(Class<?> clazz, boolean inherited){
		List<Field> fields = new ArrayList<Field>();
		for(Class<?> c = clazz; c != null; c = inherited ? c.getSuperclass() : null){
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		}
		return fields;
	}
}
