/*
 * Finds methods reflectively by walking up the class hierarchy, and lets callers build and run
 * such a call fluently. MethodCaller collects parameter types and arguments in order, and then
 * invoke resolves the method on the target's runtime class or on an explicitly given class.
 */
package com.appnext.tracking;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionHelper {

	public static Method findMethod(Class<?> clazz, String methodName, Class<?>... paramClasses) throws NoSuchMethodException {
		// Uses getDeclaredMethod at each level, so private and protected methods of ancestors are
		// found. A null class throws at once.
		while (clazz != null) {
			try {
				return clazz.getDeclaredMethod(methodName, paramClasses);
			}
			catch (NoSuchMethodException e) { }

			clazz = clazz.getSuperclass();
		}

		throw new NoSuchMethodException();
	}

	public static boolean classExists(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
		}
		return false;
	}

	/**
	 * Helper for invoking methods reflectively.
	 */
	public static class MethodCaller {
		private final Object		target;
		private final String		methodName;
		private List<Class<?>>		paramTypes;
		private List<Object>		args;
		private boolean				accessible;
		private boolean				staticCall;
		private Class<?>			targetClass;

		public MethodCaller(Object target, String methodName) {
			this.target = target;
			this.methodName = methodName;
			this.paramTypes = new ArrayList<Class<?>>();
			this.args = new ArrayList<Object>();
			// A null target leaves targetClass null, so invoke throws NoSuchMethodException unless
			// withTargetClass is called.
			this.targetClass = target!=null ? target.getClass() : null;
		}

		/**
		 * Types must match the declaration exactly; for an int parameter pass int.class, and the
		 * boxed argument is unboxed by invoke.
		 */
		public <T> MethodCaller addParameter(Class<T> type, T arg) {
			this.paramTypes.add(type);
			this.args.add(arg);
			return this;
		}

		public MethodCaller makeAccessible() {
			accessible = true;
			return this;
		}

		public MethodCaller withTargetClass(Class<?> argTargetClass) {
			// Switches invoke to a static call, so the receiver passed to Method.invoke becomes
			// null.
			this.staticCall = true;
			targetClass = argTargetClass;
			return this;
		}

		public Object invoke() throws Exception {
			Class<?>[]	paramTypesArr = new Class<?>[paramTypes.size()];
			paramTypesArr = paramTypes.toArray(paramTypesArr);
			Method method = ReflectionHelper.findMethod(targetClass, methodName, paramTypesArr);
			if (accessible)
				method.setAccessible(true);
			
			return staticCall ? method.invoke(null, args.toArray()) : method.invoke(target, args.toArray());
		}
	}
}
