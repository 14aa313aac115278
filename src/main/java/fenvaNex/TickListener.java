package fenvaNex;

/** Interface para los oyentes a clases TickThread. */
public interface TickListener    
{

  /**
   * Llamado cuando un TickThread emite un tick.
   *
   * @param tick Valor del tick.
   */
  public void onTick(int tick);
}
