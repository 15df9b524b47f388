package app.archive;

public abstract class AlignedAttribute extends Attribute
{
    public AlignedAttribute(int attrType)
    {
        super(attrType);
    }

    /**
     * Pads after writing until the size is a multiple of four. For example, size 10 gets 2 pad
     * bytes and size 12 gets none.
     */
    public void writeAligned(ByteWriter stream)
    {
        super.writeAligned(stream);
        // pad up to the next multiple of four bytes
        int i = 0;
        if((i = 4 - stream.size % 4) == 4) {
            i = 0;
        }
        for(int j = 0; j < i; j++)
            stream.pad();
    }
}
