package app.archive;

/**
 * Represents a descriptor.
 * 
 */
public abstract class Descriptor {

	/**
	 * Package-private, so only classes in app.archive can subclass it.
	 */
	Descriptor() {
	}

	/**
	 * Returns the kind of the descriptor.
	 * 
	 * @return 1 by default.
	 */
	int getKind() {
		// Subclasses override these defaults; the base values are placeholders only.
		return 1;
	}

	/**
	 * Returns the parent node of this descriptor.
	 * 
	 * @return a descriptor, null by default.
	 */
	Descriptor getParent() {
		return null;
	}

	/**
	 * Returns the name of this descriptor.
	 * 
	 * @return a string.
	 */
	String getName() {
		return "name?";
	}

	/**
	 * Returns the type of this descriptor.
	 * 
	 * @return a string.
	 */
	String getType() {
		return "type?";
	}

	/**
	 * Returns the signature of this descriptor.
	 * 
	 * @return a string.
	 */
	String getSignature() {
		return "sig?";
	}
}
