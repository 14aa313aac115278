package fenvaNex;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

//registros
/*
1 - vibrationOn - boolean
2 - soundOn - boolean
3 - zona 0 completada - boolean
4 - zona 1 completada - boolean
5 - zona 2 completada - boolean
6 - zona 3 completada - boolean
7 - zona 4 completada - boolean
8 - puntuacion maxima - int
9 - puntos - int
10 - partida guardada (indice 0, el registro 0 no existe) - boolean
*/
class SettingsStore{ //clase para registros
    //valores de registros
    private static final byte[] sequenceBytes = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    private static final byte[] trueFalseBytes = new byte[] { 'T', 'F' };

    private static RecordStore store = null;

    public static boolean soundOn = true;
    public static boolean vibrationOn = true;

    /**
     * A failure here is only printed, and soundOn and vibrationOn keep their default of true.
     */
    public SettingsStore(){
        try{
            initializeRecords();
        }catch(RecordStoreException ex){
            System.out.println("error startRegister: "+ex);

        }
    }

    /** Génera los registros default */
    private static void initializeRecords() throws RecordStoreException {
        if (store == null)
            openStore();
        try {
            if (store.getNumRecords() < 10) { //solo si no hay registro minimo crear los registros
                // On a new store, records get IDs 1 to 10 in the order they are added, so this
                // order must match the table above. 'T' (offset 0) means true and 'F' (offset 1)
                // means false.
                store.addRecord(trueFalseBytes, 0, 1); //1
                store.addRecord(trueFalseBytes, 0, 1); //2
                store.addRecord(trueFalseBytes, 1, 1); //3
                store.addRecord(trueFalseBytes, 1, 1); //4
                store.addRecord(trueFalseBytes, 1, 1); //5
                store.addRecord(trueFalseBytes, 1, 1); //6
                store.addRecord(trueFalseBytes, 1, 1); //7
                store.addRecord(trueFalseBytes, 1, 1); //8
                store.addRecord(sequenceBytes, 0, 1); //9
                store.addRecord(sequenceBytes, 0, 1); //10
                // Ints are kept as decimal text, so records 9 and 8 are rewritten as "0" for
                // getInt to parse. Record 10 keeps its single zero byte, which reads as false.
                setInt(9, 0); //poner registro 9 en cero
                setInt(8, 0); //poner cero tambien al registro 8
            }
            closeStore();
            store=null;
        } catch (RecordStoreNotOpenException ex) {
            System.out.println("error abriendo registro: "+ex);
            ex.printStackTrace();
        } catch (RecordStoreFullException ex) {
            System.out.println("error fullexception registro: "+ex);
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            System.out.println("error exception: "+ex);
            ex.printStackTrace();
        }
    }

    /** Abre el registro de la memoria */
    private static void openStore() throws RecordStoreException {
        if (store == null)
            store = RecordStore.openRecordStore("registro997", true);
    }
    /** Cierra el registro de la memoria */
    private static void closeStore() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }

    /**
     * Any failure, such as a missing record, reads as false.
     */
    public static boolean getBoolean(int index) { //lee de registro un booleano
        try {
            return readBoolean(index);
        } catch (Exception ex) {
            return false;
        }
    }
    public static void setBoolean(int index, boolean value) { //pone en registro un booleano.
        try {
            writeBoolean(index, value);
            // The public flag changes only after the write succeeds. Index 2 is sound and index 1
            // is vibration, as in the table.
            if (index == 2) {
                soundOn = value;
            } else if (index == 1) {
                vibrationOn = value;
            }
        } catch (Exception ex) {
        }
    }
    /**
     * zonesDone needs at least five entries. With a shorter array the save stops partway, keeps
     * the records already written and only prints the error.
     */
    public static void saveAll(boolean[] zonesDone, int points){ //para salvar el progreso
        try{
            // Index 0 maps to record 10, marking that a saved game exists.
            setBoolean(0, true); //registro 0 a true
            setBoolean(3, zonesDone[0]); //zonas completadas
            setBoolean(4, zonesDone[1]);
            setBoolean(5, zonesDone[2]);
            setBoolean(6, zonesDone[3]);
            setBoolean(7, zonesDone[4]);
            setInt(9, points);
        }catch(Exception ex){
            System.out.println("Ha habido algun error en recordstore");
        }
    }
    public static void setInt(int index, int value) { //establece en registro un entero
        try {
            System.out.println("colocando valor " + value + " en posicion " + index + " desde ponInt");
            writeBytes(index, intToBytes(value));
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    public static int getInt(int index) { //obtiene del registro un entero
        int ii = 0;
        try {
            ii = bytesToInt(readBytes(index));
        } catch (RecordStoreException ex) {
        }
        return ii;
    }
    public static boolean[] loadZonesDone(){ //para cargar las zonas completadas
        boolean[] aux = new boolean[5];
        for (int i=0; i<aux.length;i++){
            aux[i] = false; //inicializar a false y lentamente reemplazar
        }
        try{
            aux[0] = SettingsStore.getBoolean(3); //zonas completadas
            aux[1] = SettingsStore.getBoolean(4);
            aux[2] = SettingsStore.getBoolean(5);
            aux[3] = SettingsStore.getBoolean(6);
            aux[4] = SettingsStore.getBoolean(7);
        }catch(Exception ex){}

        return aux;
    }

    private static void writeBoolean(int index, boolean b) throws RecordStoreException {
        // Every access opens and then closes the store, so no handle stays open between calls.
        openStore();
        // Indices above 8 are rejected here, so records 9 and 10 are reached only through index 0
        // or the int calls.
        if (index > 8) { //validar
            throw new IllegalArgumentException("Settings.set - invalid boleana: " + index);
        }
        // Index 0 is the saved-game flag. Record IDs start at 1, so this flag lives in record 10.
        if (index == 0) index = 10; //el indice 0 se guarda en el registro 10
        if (b) {
            store.setRecord(index, trueFalseBytes, 0, 1);
        } else {
            store.setRecord(index, trueFalseBytes, 1, 1);
        }
        closeStore();
    }
    private static void writeBytes(int index, byte[] data) throws RecordStoreException {
        openStore();
        System.out.println("colocando valor " + data + " en posicion " + index + " desde setValueI");
        store.setRecord(index, data, 0,data.length);
        closeStore();
    }
    private static boolean readBoolean(int index) throws RecordStoreException {
        openStore();
        boolean ret = false;
        if (index == 0) index = 10; //el indice 0 se guarda en el registro 10
        byte[] ba = store.getRecord(index);
        if (ba != null && ba.length == 1) {
            // Only the byte 'T' counts as true. Any other byte reads false, and so does a
            // multi-byte int record.
            ret = (ba[0] == trueFalseBytes[0]);
        }
        closeStore();
        return ret;
    }
    private static byte[] readBytes(int index) throws RecordStoreException {
        openStore();
        byte[] ret = new byte[] { 0, 0, 0};
        byte[] ba = store.getRecord(index);
        if (ba != null && ba.length >= 1) {
            ret = ba;
        }
        closeStore();
        return ret;
    }
    /**
     * Stores the decimal text of the value, e.g. 1234 becomes the four bytes "1234" and -5 becomes
     * "-5".
     */
    private static byte[] intToBytes(int ii) {
        String iis = Integer.toString(ii);
        return iis.getBytes();
    }
    private static int bytesToInt(byte[] ba) {
        return Integer.parseInt(new String(ba));
    }


}
