/*
 * Runs a paid-by-SMS confirmation screen for four services, indexed 0 to 3, each needing limits[i]
 * messages. select picks a service and sets phase from the saved count; advance starts a send on a
 * new thread running run, which calls session.sendAndWait, then stores the new count through
 * AttemptStore and sets pendingRefresh. The dialog text is not changed from that thread: paint
 * calls applyPending, which rebuilds the text and sets idle back to true. While idle is false,
 * advance and isPrompting do nothing, so only one send is under way at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import app.net.SmsGateway;

public class PaymentPanel implements Runnable {
    /**
     * limits是各项服务需要发送的扣费短信条数
     * attempts是已经发送的短信条数 可以从RecordStore中取
     * state是状态
     *   1是正常状态  4是正在发送
     *   -1是发送失败此次未扣费
     * phase是阶段
     *   0是第一次将要发送状态 10是尚未发送完 100是结束
     */

	final String serviceCodeA = "j 2344c0861379";
	final String serviceCodeB = "13000000000";
	/**
	 * attempts always has limits.length entries, because AttemptStore.load sizes its array from
	 * limits. state 4 is set only by advance just before a send thread starts; paint draws nothing
	 * but the white background for phase 10 with state 4.
	 */
	int state,attempts[],limits[] = {2,1,1,1},phase;
	int selected;
	/**
	 * Set by the send thread in run and by advance after a failure; read and cleared only in
	 * applyPending, during paint.
	 */
	private boolean pendingRefresh;
	/**
	 * Makes run return at once if a send is already in progress.
	 */
	boolean running = false;
	SmsGateway session;
	String info;
	private MessageDialog dialog;

	/**
	 * Cleared by advance when a send thread starts, and set again only in applyPending once the
	 * result is shown.
	 */
	public boolean idle = true;

	public PaymentPanel(pupaClan_midlet mid,int width, int height)
	{
		
		dialog = new MessageDialog(null, 10, 10, width - 10, height - MessageDialog.barHeight - 10, false, width, height);
		
		// Counts are loaded once here; after this, run keeps the array and the record store in
		// step.
		attempts = new AttemptStore().load();
	    session = new SmsGateway(mid);
	    

	}

    private void applyPending()
	{   
	  if (pendingRefresh)
      { pendingRefresh = false;
	    showMessage();
	    idle = true;
      }
    }
 
   private String getMessageText(int i) {
    String  msg = null;

    switch (i) {
      case 0:
        msg = "试炼之路即将开启，部落英雄在希望中踏上征程，无尽的挑战和宝物等待着您。信息费共计4元，发送2条短信，信息费2元/条（不含通讯费）。继续点播开始享受服务，返回则不扣费。客服电话：4000000000。";
        break;

      case 1:
        msg = "真是不幸，被怪物打败了，站起来，继续你的旅程。信息费共计2元，发送1条短信，2元/条（不含通讯费）。继续点播开始享受服务，返回则不扣费。客服电话：4000000000。";
        break;

      case 2:
        msg = "钱是多多益善的，发送短信，马上获得1000金币。信息费共计2元，发送1条短信，2元/条（不含通讯费）。继续点播开始享受服务，返回则不扣费。客服电话：4000000000。";
        break;

      case 3:
        msg = "不想被怪物打扰，发送短信，就让你在本张地图内不遇敌。信息费共计2元，发送1条短信，2元/条（不含通讯费）。继续点播开始享受服务，返回则不扣费。客服电话：4000000000。";
        break;

      default:
        break;
    }
    return msg;

  }

	/**
	 * Blocks on the send, so it must run on its own thread. For service 0 (limit 2), the first
	 * success moves attempts from 0 to 1 and sets phase 10, and the second moves it to 2 and sets
	 * phase 100.
	 */
	public void run() {
		
		
	if(running)
        return;
    running = true;
    
	if(session.sendAndWait())
		state=1;
	else
		state=-1;
	
	
	// A failed send leaves attempts and phase unchanged, so showMessage shows the failure text for
	// phase 10.
	if(state==1)
	{
		attempts[selected]++;
		new AttemptStore().save(selected, attempts[selected]);
		if(isComplete()) phase=100;
		else phase=10;
	}
   
	// The refresh waits for the next paint, so the dialog is only changed from the painting
	// thread.
	pendingRefresh=true;
    running=false;
	}

	/**
	 * An index at or beyond limits.length is ignored and the current service stays selected.
	 */
	public void select(int index)
	{
	
	if(index>=limits.length) return;
    selected=index;
	
   // For services 1 to 3 a finished count starts again at zero, so they can be bought again.
   // Service 0 keeps its count and goes straight to phase 100.
   if((index!=0)&&this.isComplete()) attempts[index]=0;	
	if(attempts[index]==0)
    { phase=0;
    }
	else if(attempts[index]<limits[index])
	  {phase=10;
	    state=1;
	  }
	  else
		 if(attempts[index]>=limits[index]) phase=100; 
    showMessage();
	}

	public void setInfo(String s)
	{
		info = s;
	}

	/**
	 * Text depends on phase and state. With attempts 1 and limit 2 in phase 10, the text reports 1
	 * sent, 1 still needed, and asks to confirm message 2.
	 */
	private void showMessage()
	{
	   String s = null;
	    if(phase==0)
	    {
          s = getMessageText(selected);
	      dialog.setText(s);
		  
        }
	    else if(phase==10)
	    {
	    if(state==1)
	    	 {
	    	  s="已经发送第"+attempts[selected]+"条短信，还需发送"+(limits[selected]-attempts[selected])+
	    	       "条扣费短信。请点击确认发送第"+(attempts[selected]+1)+"条。信息费2元/条（不含通讯费）。继续点播开始享受服务，返回则不扣费。客服电话：4000000000。";
	    	  dialog.setText(s);  
	    	 }
	    else if(state==-1) {
	    	                dialog.setText("连接失败！此次操作未扣费！请返回上层界面重新开启。");
	                       }
	    }  
	    else if(phase==100)
	    {
	      // Service 0 gets a success text about unlocking later levels; services 1 to 3 share one
	      // generic success text.
	      if(selected==0)s="恭喜您，付费成功，后续关卡已激活。";
		  else
			if(selected==1)s="恭喜您，付费成功。";
				else
				  if(selected==2)s="恭喜您，付费成功。";
					else 
					   if(selected==3)s="恭喜您，付费成功。";
		                 else s=null;
		  dialog.setText(s);
	    }
	}

    public boolean isComplete()
    {
    if(limits[selected]<=attempts[selected]) return true;
    else return false;
    }
	public void refreshDialog() {
		dialog.refresh();
	}

	public void scrollUp() {
		dialog.setScroll(-1);
	}

	public void scrollDown() {
		dialog.setScroll(1);
	}
   
	/**
	 * applyPending runs first so that text set after a send is in the dialog before it is drawn.
	 * Anchor 33 is Graphics.BOTTOM|HCENTER, so each label is centred on x = 15 or w - 15 along the
	 * bottom edge.
	 */
	public void paint(Graphics g, int w, int h) {
		applyPending();
		g.setFont(MessageDialog.font);
		g.setColor(0xffffff);
		g.fillRect(0,-10,w,h+20);
		g.setColor(0);

		if(phase==0)
		{dialog.setScroll(0);
		dialog.paint(g);   
		   g.drawString("发送", 15, h, 33);
		   g.drawString("取消",w-15, h, 33);}
		else if(phase==10)
			{ if(state==1)
			{ dialog.setScroll(0);
			  dialog.paint(g);
			  g.drawString("发送", 15, h, 33);
			  g.drawString("取消",w-15, h, 33);}
	          else if(state==-1)
	        	 { dialog.setScroll(0);
	        	   dialog.paint(g);
	        	   g.drawString("确定", 15, h, 33);
	              }
	         }
	      else
	    	  if(phase==100)
	    	  {dialog.setScroll(0);
              dialog.paint(g);
		      g.drawString("确定", 15, h, 33);}
	}

	/**
	 * Returns true only in phase 100, once payment is complete; every other case returns false.
	 * After a failure, a service with no sent messages goes back to phase 0 and its first text,
	 * and one that is part-way through goes back to state 1 so the next message can be retried.
	 */
	public boolean advance() {
		if (idle)
        {
          
          if(phase==0)
          {phase=10;
          state=4;
          idle=false;
          Thread t=new Thread(this);
		 t.start();
          }
          else if(phase==10)
          {if(state==1)
        	 {state=4;
        	 idle=false;
        	   Thread t=new Thread(this);
        	   t.start();}
	          else
              if(state==-1)
        	  {
            	 
            	  if(attempts[selected]==0) phase=0;
            	  else state=1;
            	  pendingRefresh=true;
	          }
		  }
		  else
			 if(phase==100)
				{
			        return true;
			    }

	}

		return false;
	}

	/**
	 * True only while idle and showing the send and cancel labels, that is phase 0, or phase 10
	 * when the last send did not fail.
	 */
	public boolean isPrompting() {
		if (idle) {
	      if(phase==0) return true;
	      else if(phase==10)
	    	   {
	    	    if(state==-1) return false;
	    	    else return true;
               }
	         else return false;
		}

	else return false;
	}

	public void hideDialog()
	{
		dialog.hide();
	}
	
	/**
	 * Each method opens the record store "other" itself and closes it before returning. A record
	 * holds limits.length ints, written in index order.
	 */
	public class AttemptStore
	{
		 RecordStore store=null;
		    int recordID=-1;
		    public AttemptStore()
		    {
		    	
		    
		    }
		    /**
		     * Deletes the whole store only when it has at least one record; an empty store is just
		     * closed.
		     */
		    public void cleanup()
		    {
		    	try{
		            store=RecordStore.openRecordStore("other", true);
		            if(store.getNumRecords()==0)
		            {
		            	store.closeRecordStore();
		            	return;
		            }
		            
		    	}
		    	catch(Exception e){e.printStackTrace();}
		        try {
		        	store.closeRecordStore();
		        	RecordStore.deleteRecordStore("other");
		        } catch (Exception e) {

		        }
		    }
		    /**
		     * True only when the store opens and has no records; if opening fails, the code falls
		     * through and returns false.
		     */
		    public boolean isEmpty()
		    {
		    	try{
		            store=RecordStore.openRecordStore("other", true);
		            if(store.getNumRecords()==0)
		            {
		            	store.closeRecordStore();
		            	return true;
		            }
		            
		    	}
		    	catch(Exception e){e.printStackTrace();}
		        try {
		        	store.closeRecordStore();
		        } catch (Exception e) {
					e.printStackTrace();
				}
				return false;
		    }

		    /**
		     * Rewrites all counts with one entry changed. With record IDs starting at 1, the first
		     * two saves add IDs 1 and 2, and the third deletes 2 and adds 3. From then on, record
		     * 1 stays and only the newest record is replaced.
		     */
		    public void save(int i, int n)
		    {
		    	int[] data=load();
		    	data[i]=n;
		        try{
		            store=RecordStore.openRecordStore("other", true);      
		    	}
		    	catch(Exception e){e.printStackTrace();}
		        try{
		                // 删除最新一条记录，再写入新的计数
		                if (store.getNextRecordID() > 2) 
		                  {
		                	store.deleteRecord(store.getNextRecordID()-1);       
		                  }
		        }catch(Exception e){}
		        ByteArrayOutputStream baos=new ByteArrayOutputStream();
		        DataOutputStream dos=new DataOutputStream(baos);
		        try
		        {
		            for(int k=0;k<data.length;k++)
		            {
		            	dos.writeInt(data[k]);           	
		            }
		            
		        }
		        catch(IOException e){}
		        byte[] record=baos.toByteArray();
		        try{baos.close();dos.close();}
		        catch(IOException e){e.printStackTrace();}
		        try{
		            recordID=store.addRecord(record, 0, record.length) ;
		            store.closeRecordStore();
		        }
		        catch(Exception e){e.printStackTrace();}
		    }
		    /**
		     * Returns all zeros when the store is empty. Otherwise it reads the record whose ID is
		     * one below getNextRecordID, which is the one added by the last save.
		     */
		    public int[] load()
		    {
		    	
		    	int[] data=new int[limits.length];
		    	if(isEmpty())  return data;
		        try{
                  store=RecordStore.openRecordStore("other", true);    
		    	}
		    	catch(Exception e){e.printStackTrace();}
		        try{
		            // 计数保存在最新一条记录中
		            if(store.getNextRecordID()>=2)
		            {
		            byte[] r=store.getRecord(store.getNextRecordID()-1);
		            ByteArrayInputStream bais=new ByteArrayInputStream(r);
		            DataInputStream dis=new DataInputStream(bais);
		            try
		            {
		                for(int k=0;k<data.length;k++)
		                {
		                	data[k]=dis.readInt();
		                }
		            }
		            catch(IOException e){e.printStackTrace();}
		            try {
						dis.close();
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		            }
		        }
		        catch(Exception e){}
		        try{
		            store.closeRecordStore();
		        }
		        catch(Exception e){
		            e.printStackTrace();
		        }
		        return data;
		    }
	}
}
