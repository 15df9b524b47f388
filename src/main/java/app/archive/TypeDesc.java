/*
 * Base for constant-pool entry descriptions: each entry keeps its owning class file and gives a
 * name and a type name.
 */
package app.archive;

public abstract class TypeDesc {

    public ClassFile owner;

    public abstract String getName();

    public abstract String getTypeName();
}
