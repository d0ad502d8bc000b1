/**
 * Loads named places, grouped into 18 categories, from a resource that is decompressed if possible
 * and read raw otherwise, and keeps a sorted list of user places in a separate file. The resource
 * starts with a byte equal to categoryCount, then a short size and an int offset per category.
 * loadCategory seeks to a category's block and appends its entries to parallel arrays. The static
 * categoryLoaded and categoryDone flags, shared by every instance, choose what loadAllCategories
 * rereads and stop a category being appended twice. addUserPlace inserts in name order and
 * rewrites the whole file.
 */
public final class PlaceStore {

    public static byte districtCategory = 17;
    /**
     * Parallel arrays with a fixed capacity of 1500: entry i has a name, a category and a short
     * value. placeCount entries are in use, in load order, so after loadAllCategories the
     * districts come last.
     */
    public String placeNames[] = new String[1500];
    public byte placeCategories[] = new byte[1500];
    public short placeValues[] = new short[1500];
    public int placeCount;
    public static int categoryCount = 18;
    public int userPlaceCount;
    private int checksum;
    public String userPlaceNames[];
    public String userPlaceAddresses[];
    public short userPlaceX[];
    public short userPlaceY[];
    /**
     * categoryLoaded is public and selects which categories loadAllCategories reads; categoryDone
     * marks categories appended since the last reset. Both are static, so every PlaceStore shares
     * them.
     */
    public static boolean categoryLoaded[] = new boolean[categoryCount];
    private static boolean categoryDone[] = new boolean[categoryCount];
    /**
     * Start of each category's block in the decoded data and its entry count, both read from the
     * header.
     */
    private static int categoryOffsets[] = new int[categoryCount];
    private static short categorySizes[] = new short[categoryCount];
    /**
     * Three rows of 17 labels, one fewer than categoryCount, so only categories 0 to 16 have a
     * full and a short label.
     */
    public static String placeNamesFull[][] = { { "C\341 nh\342n", "Tr\u1EA1m x\u0103ng", "ATM", "Ch\u1EE3", "Si\352u th\u1ECB", "Trung t\342m th\u01B0\u01A1ng m\u1EA1i", "Nh\340 s\341ch", "\u0110\u1EA1i h\u1ECDc", "Cao \u0111\u1EB3ng", "Trung h\u1ECDc ph\u1ED5 th\364ng", "C\364ng vi\352n", "Nh\340 h\341t", "R\u1EA1p chi\u1EBFu phim", "Kh\341ch s\u1EA1n", "C\340 ph\352", "B\u1EBFn xe", "B\u1EC7nh vi\u1EC7n" }, { "Ca nhan", "Tram xang", "ATM", "Cho", "Sieu thi", "Trung tam thuong mai", "Nha sach", "Dai hoc", "Cao dang", "Trung hoc pho thong", "Cong vien", "Nha hat", "Rap chieu phim", "Khach san", "Ca phe", "B\u1EBFn xe", "Benh vien" }, { "Individual", "Filling Station", "ATM", "Market", "Supper Market", "Commercial Central", "Book Store", "University", "College", "Highschool", "Park", "Theatre", "Cinema", "Hotel", "Coffee", "Coach Station", "Hospital" } };
    public static String placeNamesShort[][] = { { "T\352n", "C.X", "ATM", "Ch\u1EE3", "S.T", "TTTM", "N.S", "D.H", "C.D", "THPT", "C.V", "N.H", "Rap", "K.S", "C.P", "B.X", "B.V" }, { "Ten", "C.X", "ATM", "Cho", "S.T", "TTTM", "N.S", "D.H", "C.D", "THPT", "C.V", "N.H", "Rap", "K.S", "C.P", "B.X", "B.V" }, { "Name", "F.S", "ATM", "MKT", "S.P", "C.C", "B.S", "School", "School", "School", "Park", "Theatre", "Cinema", "Hotel", "Coffee", "C.S", "Hospital" } };
    private ByteReader reader;
    private String fileName;
    /**
     * Reallocated to placeCount entries, all false, after every category load, so earlier flags do
     * not survive a load.
     */
    public boolean placeHidden[];

    public PlaceStore(MapGeometry geometry, String dataName) {
        reader = null;
        fileName = dataName + ".dat";
        placeCount = 0;
        userPlaceCount = 0;
        byte data[];
        // The resource is first treated as compressed; if reading or decompressing throws, it is
        // read again and used as is. The compressed buffer is released before parsing.
        try {
            data = StringUtil.readResource("/" + dataName);
            reader = new ByteReader(Decompressor.decompress(data));
            data = null;
            System.gc();
        } catch (Exception exception) {
            try {
                reader = new ByteReader(StringUtil.readResource("/" + dataName));
            } catch (Exception fallbackException) {
                fallbackException.printStackTrace();
            }
        }
        // If both reads failed, reader is null and the caught exception leaves header at 0. That,
        // or any first byte other than 18, returns with no places and without loading user places,
        // leaving the user place arrays null.
        byte header = 0;
        try {
            header = reader.readByte();
        } catch (NullPointerException e) {
            System.out.println(" q is null second");
        }
        if (header != categoryCount) {
            return;
        }
        checksum = 0;
        // Header: 18 shorts of entry counts, then 18 ints of block offsets, read in that order.
        for (int i = 0; i < categoryCount; i++) {
            categorySizes[i] = reader.readShort();
            checksum += categorySizes[i];
        }

        for (int j = 0; j < categoryCount; j++) {
            categoryOffsets[j] = reader.readInt();
        }

        // Category 0 holds the user places and is always marked loaded along with the district
        // category.
        categoryLoaded[districtCategory] = true;
        categoryLoaded[0] = true;
        loadCategory(districtCategory);
        loadUserPlaces();
    }

    /**
     * Category 0 returns a copy of the sorted user place names. Other categories are scanned
     * twice, to count and then to fill, skipping an entry whose name is the same String object as
     * the last kept one. loadCategory shares one object across consecutive equal names, so runs
     * collapse: A, A, B, A yields A, B, A. Returns null when nothing matches.
     */
    public final String[] getPlaceNames(int category) {
        int filled = 0;
        int count = 0;
        String result[] = null;
        String previous = null;
        if (category == 0) {
            if (userPlaceCount == 0) {
                return null;
            }
            result = new String[userPlaceCount];
            System.arraycopy(userPlaceNames, 0, result, 0, userPlaceCount);
            return result;
        }
        for (int idx = 0; idx < placeCount; idx++) {
            if (placeCategories[idx] != category || placeNames[idx] == previous) {
                continue;
            }
            count++;
            previous = placeNames[idx];
        }

        if (count == 0) {
            return null;
        }
        result = new String[count];
        previous = null;
        for (int idx = 0; idx < placeCount; idx++) {
            if (placeCategories[idx] != category || placeNames[idx] == previous) {
                continue;
            }
            result[filled++] = placeNames[idx];
            previous = placeNames[idx];
        }

        return result;
    }

    /**
     * Each record is x and y as shorts, a one-byte unsigned name length, the name, a one-byte
     * address length and the address. A first pass only counts records by skipping over them, then
     * the arrays are sized and a second pass decodes them; when readFileBytes returns null there
     * are zero places and ten empty slots.
     */
    private void loadUserPlaces() {
        byte data[] = StringUtil.readFileBytes(fileName);
        userPlaceCount = 0;
        if (data != null) {

            for (int pos = 0; pos < data.length;) {
                pos += 4;
                int nameLength = StringUtil.toUnsigned(data[pos++]);
                int addressPos = pos + nameLength;
                int addressLength = StringUtil.toUnsigned(data[addressPos++]);
                pos = addressPos + addressLength;
                userPlaceCount++;
            }
        }
        // Ten spare slots let addUserPlace insert without resizing until they are used up.
        userPlaceNames = new String[userPlaceCount + 10];
        userPlaceAddresses = new String[userPlaceCount + 10];
        userPlaceX = new short[userPlaceCount + 10];
        userPlaceY = new short[userPlaceCount + 10];
        if (userPlaceCount > 0) {
            int index = 0;
            for (int pos = 0; pos < data.length;) {
                System.out.println("load user place : " + userPlaceNames[index] + " " + userPlaceAddresses[index] + " " + userPlaceX[index] + " " + userPlaceY[index]);
                userPlaceX[index] = StringUtil.readShortAt(pos, data);
                pos += 2;
                userPlaceY[index] = StringUtil.readShortAt(pos, data);
                pos += 2;
                int nameLength = StringUtil.toUnsigned(data[pos++]);
                userPlaceNames[index] = StringUtil.readStringAt(pos, nameLength, data);
                int addressPos = pos + nameLength;
                int addressLength = StringUtil.toUnsigned(data[addressPos++]);
                userPlaceAddresses[index] = StringUtil.readStringAt(addressPos, addressLength, data);
                pos = addressPos;
                pos += addressLength;
                index++;
            }

        }
    }

    /**
     * Grows the arrays by ten when full, then inserts before the first existing name for which
     * compareIgnoreAccent(name, existing) is negative, so a name equal to existing ones lands
     * after them. If none is negative, index ends at userPlaceCount and the place is appended.
     * Rewrites the whole file and returns the insertion position.
     */
    public final int addUserPlace(String name, String address, short x, short y) {
        int index;
        if (userPlaceCount == userPlaceX.length) {
            // The arrays are full: each gets ten more slots.
            String names[] = new String[userPlaceCount + 10];
            String addresses[] = new String[userPlaceCount + 10];
            short xs[] = new short[userPlaceCount + 10];
            short ys[] = new short[userPlaceCount + 10];
            System.arraycopy(userPlaceNames, 0, names, 0, userPlaceCount);
            System.arraycopy(userPlaceAddresses, 0, addresses, 0, userPlaceCount);
            System.arraycopy(userPlaceX, 0, xs, 0, userPlaceCount);
            System.arraycopy(userPlaceY, 0, ys, 0, userPlaceCount);
            userPlaceNames = names;
            userPlaceAddresses = addresses;
            userPlaceX = xs;
            userPlaceY = ys;
        }
        for (index = 0; index < userPlaceCount; index++) {
            if (Util.compareIgnoreAccent(name, userPlaceNames[index]) < 0) {
                System.arraycopy(userPlaceNames, index, userPlaceNames, index + 1, userPlaceCount - index);
                System.arraycopy(userPlaceAddresses, index, userPlaceAddresses, index + 1, userPlaceCount - index);
                System.arraycopy(userPlaceX, index, userPlaceX, index + 1, userPlaceCount - index);
                System.arraycopy(userPlaceY, index, userPlaceY, index + 1, userPlaceCount - index);
                break;
            }
        }

        userPlaceNames[index] = name;
        userPlaceAddresses[index] = address;
        userPlaceX[index] = x;
        userPlaceY[index] = y;
        userPlaceCount++;
        // Null names or addresses become empty strings before their length is taken. The buffer
        // holds 6 bytes per record for the two shorts and two length bytes, plus one byte per
        // character.
        int size = 0;
        for (int k = 0; k < userPlaceCount; k++) {
            if (userPlaceNames[k] == null) {
                userPlaceNames[k] = "";
            }
            if (userPlaceAddresses[k] == null) {
                userPlaceAddresses[k] = "";
            }
            size += 6 + userPlaceNames[k].length() + userPlaceAddresses[k].length();
        }

        byte data[] = new byte[size];
        int pos = 0;
        for (int k = 0; k < userPlaceCount; k++) {
            System.out.println("save user place : " + userPlaceNames[k] + " " + userPlaceAddresses[k] + " " + userPlaceX[k] + " " + userPlaceY[k]);
            StringUtil.writeShortAt(userPlaceX[k], pos, data);
            pos += 2;
            StringUtil.writeShortAt(userPlaceY[k], pos, data);
            pos += 2;
            int length = userPlaceNames[k].length();
            // The length is stored in one byte that loadUserPlaces reads back unsigned, so lengths
            // 0 to 255 round-trip.
            data[pos++] = (byte) length;
            StringUtil.writeStringAt(userPlaceNames[k], length, pos, data);
            int addressPos = pos;
            addressPos += length;
            length = userPlaceAddresses[k].length();
            data[addressPos++] = (byte) length;
            StringUtil.writeStringAt(userPlaceAddresses[k], length, addressPos, data);
            pos = addressPos;
            pos += length;
        }

        StringUtil.writeFile(data, fileName);
        return index;
    }

    /**
     * Rebuilds the place arrays from scratch. Every loaded category except the districts is read
     * first, and the districts last.
     */
    public final void loadAllCategories() {
        placeCount = 0;
        // The loop stops before categoryCount - 1, which is districtCategory (17); its flag is
        // cleared separately below.
        for (int i = 0; i < categoryCount - 1; i++) {
            categoryDone[i] = false;
        }

        // The constructor sets categoryLoaded[0], so category 0's block is read from the resource
        // here as well.
        for (int j = 0; j < categoryCount - 1; j++) {
            if (categoryLoaded[j]) {
                loadCategory(j);
            }
        }

        categoryDone[districtCategory] = false;
        loadCategory(districtCategory);
        placeHidden = new boolean[placeCount];
    }

    /**
     * Seeks to the category's block and appends categorySizes entries, each a UTF name and a short
     * value, after the current ones; another call returns at once until categoryDone is cleared.
     * When a name equals the previous one, the earlier String object is stored, which
     * getPlaceNames relies on to drop repeats.
     */
    public final void loadCategory(int category) {
        if (categoryDone[category]) {
            return;
        }
        String previous = "";
        reader.seek(categoryOffsets[category]);
        for (int j = 0; j < categorySizes[category]; j++) {
            // Stops at the 1500-entry capacity. Returning here skips marking the category done and
            // resizing placeHidden.
            if (placeCount >= 1500) {
                return;
            }
            String name;
            if ((name = reader.readUTF()).compareTo(previous) != 0) {
                placeNames[placeCount] = name;
                previous = name;
            } else {
                placeNames[placeCount] = previous;
            }
            placeCategories[placeCount] = (byte) category;
            placeValues[placeCount] = reader.readShort();
            placeCount++;
        }

        placeHidden = new boolean[placeCount];
        categoryDone[category] = true;
    }
}
