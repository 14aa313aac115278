package fenvaNex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parsea los textos del juego y los almacena actuando como cache.
 * Los textos se leen del fichero de datos del juego y se separan
 * en parrafos segun sus delimitadores.
 */
public class TextLoader  
{

  /** Textos del juego, uno por parrafo. */
  private byte[][] lines;

  /** Crea un loader de textos. */
  public TextLoader() 
  {
    //Se lee el fichero de textos de los recursos.
    InputStream inputStream = getClass().getResourceAsStream("/fenvaNex/dat/tx.dat");
      try 
      {
          ByteArrayOutputStream data = new ByteArrayOutputStream();
          byte[] buffer = new byte[2400];
          int read;
          while((read = inputStream.read(buffer, 0, buffer.length)) != -1) 
          {
            data.write(buffer, 0, read);
          }
          inputStream.close();
          buffer = data.toByteArray();

        // Entries are each followed by a 4-byte delimiter that starts with byte 13 and has 13 or 0
        // two bytes later. Every entry, the last included, must end with one.
        lines = new byte[countNumberParagraph(buffer)][];

        System.out.println("parseando buffer long " + buffer.length);
        parseBuffer(buffer);
        System.out.println("parseado buffer");
      } 
      catch(IOException e) 
      {
        System.out.println("fallo lectura inputstream");
      }
  }

  /**
   * Obtiene un texto basado en su posicion en el array de textos.
   *
   * @param idx Indice del array en el que se encuentra el texto.
   * @return Texto solicitado.
   */
  public final String getText(short idx) 
  {
      try
      {
          // Bytes are decoded with the platform default encoding. A bad index, or a file that
          // failed to load, yields an empty string.
          return new String(lines[idx]);
      }
      catch (RuntimeException e)
      {
          System.out.println("error con texto " + idx);
      }
      return "";
  }

  /**
   * Cuenta cuantos parrafos hay en el buffer.
   */
  private final short countNumberParagraph(byte[] buffer) 
  {
    short count = 0;

    for(int pos = 0; pos < buffer.length; pos++) 
    {
      if(isEntryStart(buffer, (short)pos)) 
      {
        count++;
        // Skips the rest of the 4-byte delimiter, so its second 13 is not counted as another
        // entry.
        pos += 3;
      }
    }

    return count;
  }

  /**
   * Parsea el buffer de texto identificando los parrafos, y guardándolos en una array.
   */
  private final void parseBuffer(byte[] buffer) 
  {
    // Positions are shorts, so the file must stay under 32768 bytes. The do-while also needs at
    // least one entry.
    short bytePos = 0;
    short idx = 0;

      do 
      {
          lines[idx] = new byte[countByte(buffer, bytePos)];
          bytePos = copyBytes(buffer, bytePos, idx++);
      }
      while(idx < lines.length);
  }

  /** Cuenta los bytes del parrafo que empieza en la posicion dada. */
  private final short countByte(byte[] buffer, short bytePos) 
  {
    short i = 0;

    while(!isEntryStart(buffer, bytePos++)) 
    {
      i++;
    }
    return i;
  }

  /**
   * Copia la información dentro del parrafo identificado.
   *
   * @param buffer Buffer byte con la información a copiar.
   * @param bytePos Posicion dentro del buffer donde empezar la copia.
   * @param idx Indice del array donde se encuentra el parrafo.
   *
   * @return Posicion dentro del array a partir de la que se debe empezar a leer.
   */
  private final short copyBytes(byte[] buffer, short bytePos, short idx) {
    for(int i = 0; i < lines[idx].length; i++, bytePos++) 
    {
      // Bytes 0 to 31 become spaces; negative bytes, above 127 unsigned, are kept.
      lines[idx][i] = buffer[bytePos] < 32 && buffer[bytePos] > -1 ? (byte)32 : buffer[bytePos];
    }
    // Skips the delimiter to reach the next entry's first byte.
    return (short)(bytePos + 4);
  }

  /**
   * Indica si en la posicion dada hay un delimitador de parrafo.
   *
   * @param buffer Buffer donde se encuentra el parrafo.
   * @param bytePos Indice dentro del buffer a comprobar.
   *
   * @return {@code true} si hay un delimitador; {@code false} de otro modo.
   */
  private final boolean isEntryStart(byte[] buffer, short bytePos) 
  {
      boolean isStart = false;
      try
      {
          // A 13 in the last two bytes also counts, as there is nothing after it to check.
          isStart = (buffer[bytePos] == 13 &&
          ((bytePos + 2 < buffer.length && (buffer[bytePos +2] == 13 || buffer[bytePos+2] == 0)) || bytePos + 2 >= buffer.length));
      }
      catch (RuntimeException e)
      {
          System.out.println("petando is paragraph con bytePos=" + bytePos);
          e.printStackTrace();
      }
    return isStart;
  }
}
