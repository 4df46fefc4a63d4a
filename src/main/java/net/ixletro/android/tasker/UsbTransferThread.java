/*
 * Background sender that takes byte arrays from the port's output queue and writes each one to the
 * port's USB endpoint in packet-sized chunks. Each pass takes at most one array, sends it while
 * holding the connection's lock, and pauses 500 ms only when the queue was empty. Setting
 * stopRequested ends the loop, and the reused UsbRequest is closed afterwards.
 */
package net.ixletro.android.tasker;

import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

final class UsbTransferThread extends Thread {
   boolean stopRequested = false;
   final UsbPort port;
   private UsbRequest request;

   UsbTransferThread(UsbPort port) {
      super();
      this.port = port;
   }

   @Override
   public final void run() {
      int maxPacketSize = this.port.endpoint.getMaxPacketSize();
      byte[] packet = new byte[maxPacketSize];

      while (!this.stopRequested) {
         int queued;
         byte[] data;
         synchronized (this.port.outputQueue) {
            queued = this.port.outputQueue.size();
            if (queued > 0) {
               data = this.port.outputQueue.poll();
            } else {
               data = null;
            }
         }

         if (data != null) {
            int length = data.length;
            synchronized (this.port.deviceConnection) {
               if (this.request == null) {
                  this.request = new UsbRequest();
                  this.request.initialize(this.port.deviceConnection, this.port.endpoint);
               }

               // send the data in chunks of at most one packet
               for (int offset = 0; offset < length; offset += maxPacketSize) {
                  int chunkSize;
                  // With a 64-byte packet and 150 bytes of data, the offsets are 0, 64 and 128 and
                  // the chunks 64, 64 and 150 % 64 = 22. For exactly 128 bytes the test is false
                  // at offset 64, so no zero-length chunk is sent.
                  if (offset + maxPacketSize > length) {
                     chunkSize = length % maxPacketSize;
                  } else {
                     chunkSize = maxPacketSize;
                  }

                  System.arraycopy(data, offset, packet, 0, chunkSize);
                  // packet is reused, so each chunk is queued and then awaited before the next
                  // copy overwrites it. requestWait is repeated until it returns this request.
                  while (!this.request.queue(ByteBuffer.wrap(packet), chunkSize)) {
                  }
                  while (!this.request.equals(this.port.deviceConnection.requestWait())) {
                  }
               }
            }
         }

         // interrupted() clears the interrupt flag, so an interrupt skips only one sleep; an
         // interrupt during the sleep is swallowed.
         if (queued == 0 && !interrupted()) {
            try {
               Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
         }
      }

      if (this.request != null) {
         this.request.close();
      }
   }
}
