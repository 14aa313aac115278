package fenvaNex;

/**
 * Hilo que notifica periodicamente a un oyente mientras
 * haya un valor pendiente.
 */
public class TickThread extends Thread 
{

  /** Numero de milisegundos que hay entre ticks. */
  public int delayMs = 20;

  /** Valor pendiente que se envia al oyente. */
  public volatile int pendingValue = 0;

  /** Valor que indica si el hilo ha sido parado. */
  public volatile boolean stop = false;

  /** Indica si el hilo esta en espera. */
  public volatile boolean suspended = false;

  /** Oyente que recibe los ticks. */
  private final TickListener listener;

  /**
   * Crea el hilo.
   *
   * @param listener Oyente que recibe los ticks.
   */
  public TickThread(TickListener listener) 
  {
    this.listener = listener;
  }

  /**
   * Borra el valor pendiente si coincide con el dado.
   *
   * @param value Valor a comprobar.
   */
  public void acknowledge(int value) 
  {
    // Clears only if no newer value replaced it meanwhile, so a fresh value is not lost.
    if(value == pendingValue) {pendingValue = 0;}
  }

  /**
   * Se ejecuta la tarea del hilo, notificando al oyente.
   */
  public void run() 
  {
      while(!stop) 
      {
          // Busy-waits with yield while nothing is pending or the thread is suspended. stop is
          // checked here too, so the thread can end.
          while(pendingValue == 0 || suspended) 
          {
              if(stop) {return;}
              Thread.yield();
          }
          // The same value is sent every delayMs until it is acknowledged or replaced.
          listener.onTick(pendingValue);
          try 
          {
              Thread.sleep(delayMs);
          }
          catch(InterruptedException e) {}
      }
  }
}
