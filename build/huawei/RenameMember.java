import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Renames a member type in compiled class files, for a name Java source cannot declare (a member
 * type named like its enclosing class). Usage:
 * {@code java RenameMember.java <classes dir> <outer binary name> <from> <to>}, e.g.
 * {@code target/x com/huawei/hms/api/c c_ c}.
 *
 * <p>Every class file of the outer class and its members in that directory is rewritten: each
 * constant-pool UTF8 entry that names {@code outer$from} (as a class, in a descriptor or a
 * signature) names {@code outer$to} instead, and each InnerClasses entry for that type gets
 * {@code to} as its simple name (a new UTF8 entry, so no shared entry changes). The member's own
 * class file is renamed to match.
 */
public class RenameMember {

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            throw new IllegalArgumentException("usage: RenameMember <classes dir> <outer> <from> <to>");
        }
        Path dir = Path.of(args[0]);
        String outer = args[1];
        String from = outer + "$" + args[2];
        String to = outer + "$" + args[3];
        Path pkg = dir.resolve(outer).getParent();
        String simple = Path.of(outer).getFileName().toString();
        List<Path> files = new ArrayList<>();
        try (var stream = Files.list(pkg)) {
            stream.filter(p -> {
                String n = p.getFileName().toString();
                return n.equals(simple + ".class") || (n.startsWith(simple + "$") && n.endsWith(".class"));
            }).forEach(files::add);
        }
        boolean found = false;
        for (Path file : files) {
            byte[] patched = patch(Files.readAllBytes(file), from, to, args[3]);
            String name = file.getFileName().toString();
            String binary = outer.substring(0, outer.length() - simple.length()) + name.substring(0, name.length() - 6);
            String renamed = rename(binary, from, to);
            Path target = dir.resolve(renamed + ".class");
            Files.write(target, patched);
            if (!target.equals(file)) {
                Files.delete(file);
                found = true;
            }
        }
        if (!found) {
            throw new IllegalStateException("no class file for " + from + " in " + dir);
        }
    }

    /**
     * Replaces each {@code from} in {@code s} that stands as a whole class name: at the start or
     * after L (a descriptor), and at the end or before $ ; . or &lt;.
     */
    static String rename(String s, String from, String to) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (true) {
            int j = s.indexOf(from, i);
            if (j < 0) {
                break;
            }
            int end = j + from.length();
            boolean whole = end == s.length() || "$;.<".indexOf(s.charAt(end)) >= 0;
            boolean start = j == 0 || s.charAt(j - 1) == 'L';
            out.append(s, i, j).append(whole && start ? to : from);
            i = end;
        }
        return out.append(s.substring(i)).toString();
    }

    static byte[] patch(byte[] bytes, String from, String to, String toSimple) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        out.writeInt(in.readInt());          // magic
        out.writeShort(in.readShort());      // minor
        out.writeShort(in.readShort());      // major
        int count = in.readUnsignedShort();
        String[] utf8 = new String[count + 1];
        int[] classNameIndex = new int[count + 1];
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        DataOutputStream cp = new DataOutputStream(pool);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            cp.writeByte(tag);
            switch (tag) {
                case 1: {
                    utf8[i] = rename(in.readUTF(), from, to);
                    cp.writeUTF(utf8[i]);
                    break;
                }
                case 7:
                    classNameIndex[i] = in.readUnsignedShort();
                    cp.writeShort(classNameIndex[i]);
                    break;
                case 8: case 16: case 19: case 20:
                    cp.writeShort(in.readShort());
                    break;
                case 15:
                    cp.writeByte(in.readByte());
                    cp.writeShort(in.readShort());
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    cp.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    cp.writeLong(in.readLong());
                    i++;
                    break;
                default:
                    throw new IllegalStateException("unknown constant pool tag " + tag);
            }
        }
        // The new member's simple name, appended as its own entry.
        int simpleIndex = count;
        cp.writeByte(1);
        cp.writeUTF(toSimple);
        out.writeShort(count + 1);
        out.write(pool.toByteArray());

        out.writeShort(in.readShort());      // access
        out.writeShort(in.readShort());      // this
        out.writeShort(in.readShort());      // super
        int interfaces = in.readUnsignedShort();
        out.writeShort(interfaces);
        for (int i = 0; i < interfaces; i++) {
            out.writeShort(in.readShort());
        }
        for (int members = 0; members < 2; members++) {   // fields, then methods
            int n = in.readUnsignedShort();
            out.writeShort(n);
            for (int i = 0; i < n; i++) {
                out.writeShort(in.readShort());   // access
                out.writeShort(in.readShort());   // name
                out.writeShort(in.readShort());   // descriptor
                copyAttributes(in, out);
            }
        }
        int attributes = in.readUnsignedShort();
        out.writeShort(attributes);
        for (int a = 0; a < attributes; a++) {
            int nameIndex = in.readUnsignedShort();
            int length = in.readInt();
            out.writeShort(nameIndex);
            out.writeInt(length);
            if (!"InnerClasses".equals(utf8[nameIndex])) {
                byte[] body = new byte[length];
                in.readFully(body);
                out.write(body);
                continue;
            }
            int n = in.readUnsignedShort();
            out.writeShort(n);
            for (int i = 0; i < n; i++) {
                int inner = in.readUnsignedShort();
                int outerIndex = in.readUnsignedShort();
                int innerName = in.readUnsignedShort();
                int flags = in.readUnsignedShort();
                if (to.equals(utf8[classNameIndex[inner]]) && innerName != 0) {
                    innerName = simpleIndex;
                }
                out.writeShort(inner);
                out.writeShort(outerIndex);
                out.writeShort(innerName);
                out.writeShort(flags);
            }
        }
        if (in.read() != -1) {
            throw new IllegalStateException("trailing bytes in class file");
        }
        out.flush();
        return buffer.toByteArray();
    }

    private static void copyAttributes(DataInputStream in, DataOutputStream out) throws IOException {
        int n = in.readUnsignedShort();
        out.writeShort(n);
        for (int i = 0; i < n; i++) {
            out.writeShort(in.readShort());
            int length = in.readInt();
            out.writeInt(length);
            byte[] body = new byte[length];
            in.readFully(body);
            out.write(body);
        }
    }
}
